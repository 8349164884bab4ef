/* Stand-in for the request-signing SDK's exception (the vendor SDK is served by no registry). */
package com.alibaba.wireless.security.open;

public class SecException extends Exception {
    public SecException(String msg) {
        super(msg);
    }
}
