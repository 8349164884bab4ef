/*
 * Cancellable handle for an async lookup, with status codes for its listener; both methods return
 * the ticket for chaining.
 */
package com.aliyun.alink.business.acache;

public  interface IBundleManagerTicket {
    int STATUS_WAITING = 0;
    int STATUS_START = 1;
    int STATUS_HIT_CACHE = 2;
    int STATUS_DOWNLOAD = 3;
    int STATUS_DOWNLOAD_SUCCESS = 4;
    int STATUS_FAILED = 5;
    int STATUS_CANCELLED = 6;

    IBundleManagerTicket setOnStatusListener(IBundleManagerStatusListener listener);

    IBundleManagerTicket cancel();
}
