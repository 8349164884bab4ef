/*
 * Converts objects to bytes and back; the implementations use JSON, MessagePack or
 * PrimitiveMarshal.
 */
package com.alibaba.wsf.client.android.marshaller;

import java.io.IOException;

/**
 * 序列化读写操作的接口。
 * 
 * 用于将消息转换为字节数组，或将字节数组转换为消息。
 * 
 */
public interface IMarshaller {
    byte[] marshal(Object obj) throws IOException;

    <R> R unmarshal(byte[] bytes, Class<R> valueType) throws IOException;
}
