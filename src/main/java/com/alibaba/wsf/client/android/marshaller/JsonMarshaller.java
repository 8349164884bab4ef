/*
 * Converts objects to and from UTF-8 JSON bytes with fastjson, through a single instance that is
 * created on first use.
 */
package com.alibaba.wsf.client.android.marshaller;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

/**
 * 基于Json的序列化器。
 *
 */
public class JsonMarshaller implements IMarshaller {

    /**
     * The holder class is loaded only on the first call, which creates the instance lazily.
     */
    public final static JsonMarshaller getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private final static JsonMarshaller INSTANCE = new JsonMarshaller();
    }

    private JsonMarshaller() {
    }

    @Override
    public byte[] marshal(Object obj) throws IOException {
        return obj == null?(null):JSON.toJSONString(obj).getBytes("UTF-8");
    }

    @Override
    public <R> R unmarshal(byte[] bytes, Class<R> valueType) throws IOException {
        // A null or empty input returns null, and a request for byte[] returns the input array
        // unparsed.
        return (bytes == null || bytes.length == 0)?null:byte[].class.equals(valueType)?(R)bytes:JSON.parseObject(bytes,valueType);
    }
}
