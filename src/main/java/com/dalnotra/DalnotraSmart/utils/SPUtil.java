/*
 * Stores an object in the share_data preferences file as Base64 text of its Java serialization and
 * reads it back by deserializing. Failures in either direction are printed and then swallowed.
 */
package com.dalnotra.DalnotraSmart.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象缓存：Java 序列化后 Base64 存进 SharedPreferences，读出时还原成原来的类
 */
public class SPUtil {
    private static final String FILE_NAME = "share_data";

    public static void saveObjectToShare(Context context, String key, Object object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // The object and everything it refers to must be Serializable; otherwise writeObject
            // throws and nothing is saved.
            oos.writeObject(object);
            // Closing flushes the object stream into bos before its bytes are read.
            oos.close();
            // apply writes to disk in the background, but the new value can be read from memory
            // straight away.
            context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                    .putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object getObjectFromShare(Context context, String key) {
        String str = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, null);
        if (str == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            // Null is also returned for corrupt data or a stored object that fails to deserialize,
            // so callers cannot tell these cases apart from a missing key.
            return null;
        }
    }
}
