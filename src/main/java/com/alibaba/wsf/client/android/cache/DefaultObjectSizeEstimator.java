package com.alibaba.wsf.client.android.cache;

/**
 * Rough size in bytes of a cached value: byte arrays by length, text at two bytes a character,
 * anything else a fixed object size.
 */
public class DefaultObjectSizeEstimator {

    private static final int OBJECT_SIZE = 16;

    private static final DefaultObjectSizeEstimator INSTANCE = new DefaultObjectSizeEstimator();

    public static DefaultObjectSizeEstimator getInstance() {
        return INSTANCE;
    }

    public int estimateSize(Object obj) {
        if (obj instanceof byte[]) {
            return OBJECT_SIZE + ((byte[]) obj).length;
        }
        if (obj instanceof CharSequence) {
            return OBJECT_SIZE + 2 * ((CharSequence) obj).length();
        }
        return OBJECT_SIZE;
    }
}
