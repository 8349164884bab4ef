/*
 * Callbacks for downstream commands: one takes message text, one a message id.
 */
package com.aliyun.alink.business.downstream;

public interface IDownstreamCommandListener {

    public void onCommand(String msg);

    public boolean filter(String msgId);

}
