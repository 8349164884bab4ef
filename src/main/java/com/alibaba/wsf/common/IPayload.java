package com.alibaba.wsf.common;

/**
 * The body of a {@link SimpleMessage}; null bytes mean the frame carries no payload.
 */
public interface IPayload {

    byte[] getBytes(String charsetName);

}
