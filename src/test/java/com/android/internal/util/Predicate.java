// Stand-in (test side) for the hidden Android interface that Fresco 0.11 (React Native 0.41's image
// pipeline) uses; the SDK the tests run on no longer has it.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
