/*
 * Passes both directions straight to PrimitiveMarshal and keeps no state of its own, so one
 * instance can serve any number of calls.
 */
package com.alibaba.wsf.client.android.marshaller;

import com.alibaba.wsf.common.PrimitiveMarshal;

import java.io.IOException;

/**
 * 基本类型序列化。
 *
 */
public class PrimitiveMarshaller implements IMarshaller {

    @Override
    public byte[] marshal(Object obj) throws IOException {
        return PrimitiveMarshal.marshal(obj);
    }

    @Override
    public <R> R unmarshal(byte[] bytes, Class<R> valueType) throws IOException {
        return PrimitiveMarshal.unmarshal(bytes, valueType);
    }
}
