/*
 * Converts objects to and from MessagePack bytes through one shared instance. Each call builds a
 * fresh MessagePack and registers the class only when no template is found for it.
 */
package com.alibaba.wsf.client.android.marshaller;

import java.io.IOException;

import org.msgpack.MessagePack;

/**
 * 基于MsgPack的序列化器。
 *
 */
public class MsgPackMarshaller implements IMarshaller {

    private static MsgPackMarshaller instance = new MsgPackMarshaller();

    public static IMarshaller getInstance() {
        return instance;
    }

    private MsgPackMarshaller() {
    }

    @Override
    public byte[] marshal(Object obj) throws IOException {
        // A new MessagePack per call means registrations never carry over, so each call repeats
        // the lookup and may register again.
        MessagePack msgpack = new MessagePack();
        // A null obj makes obj.getClass() throw NullPointerException.
        if(needRegister(obj.getClass(),msgpack)){
            msgpack.register(obj.getClass());
        }
        return msgpack.write(obj);
    }

    /**
     * Treats any exception from lookup as "no template found", which is why registration follows.
     */
    private boolean needRegister(Class<?> clazz, MessagePack msgpack) {
        boolean need = false;
        try{
            msgpack.lookup(clazz);
        }
        catch(Exception e){
            need = true;
        }
        return need;
    }

    @Override
    public <R> R unmarshal(byte[] bytes, Class<R> valueType) throws IOException {
        MessagePack msgpack = new MessagePack();
        if(needRegister(valueType,msgpack)){
            msgpack.register(valueType);
        }
        return msgpack.read(bytes, valueType);
    }
}
