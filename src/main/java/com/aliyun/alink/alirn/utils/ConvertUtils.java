/*
 * Converts data between React Native bridge containers (ReadableMap/ReadableArray,
 * WritableMap/WritableArray), org.json objects, Android Bundles and plain Java arrays. Each
 * hand-written converter walks the keys or indices of its input, switches on each value's runtime
 * type, and calls the matching converter again for nested maps and arrays, so a whole tree is
 * converted in one call. Bridge numbers become int when reading them as int and as double gives
 * the same value, and double otherwise. Most converters return null for null input;
 * ReadableArray2Array returns an empty array instead and Bundle2JSONObject an empty JSONObject.
 * The methods are static and share no state, and SneakyThrows lets checked JSONExceptions escape
 * without being declared.
 */
package com.aliyun.alink.alirn.utils;

import android.os.Bundle;

import com.aliyun.alink.sdk.alirn.RNLog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConvertUtils {

    /**
     * Builds a new JSONObject with the same keys. Entries of type Null are skipped, so the key is
     * absent from the result rather than holding JSONObject.NULL. Nested maps and arrays are
     * converted recursively through this method and ReadableArray2JSONArray.
     */
    @SneakyThrows
    public static JSONObject ReadableMap2JSONObject(ReadableMap in) {
        JSONObject out = new JSONObject();

        // The do/while(false) lets the null check break straight to the single return with out set
        // to null.
        do {
            if (null == in) {
                out = null;
                break;
            }
            ReadableMapKeySetIterator iter = in.keySetIterator();
            while (iter.hasNextKey()) {
                String key = iter.nextKey();
                switch (in.getType(key)) {
                    case Null:
                        // do nothing
                        break;
                    case Boolean:
                        out.put(key, in.getBoolean(key));
                        break;
                    case Number:
                        // Both readings are taken so whole numbers stay integers: 3.0 reads as int
                        // 3 and double 3.0, which compare equal, so 3 is stored; 2.5 reads as int
                        // 2 and double 2.5, so the double is stored.
                        int intValue = in.getInt(key);
                        double doubleValue = in.getDouble(key);
                        if (intValue == doubleValue) {
                            out.put(key, intValue);
                        } else {
                            out.put(key, doubleValue);
                        }
                        break;
                    case String:
                        out.put(key, in.getString(key));
                        break;
                    case Map:
                        out.put(key, ReadableMap2JSONObject(in.getMap(key)));
                        break;
                    case Array:
                        out.put(key, ReadableArray2JSONArray(in.getArray(key)));
                        break;
                    default:
                        break;
                }
            }
        } while (false);

        return out;
    }

    /**
     * Copies a bridge map into a fresh WritableMap, using the same type switch as
     * ReadableMap2JSONObject. Null entries are dropped, and nested maps and arrays are rebuilt by
     * recursion, so the result does not hold the input's child containers.
     */
    public static WritableMap ReadableMap2WritableMap(ReadableMap in) {
        WritableMap out = Arguments.createMap();

        do {
            if (null == in) {
                out = null;
                break;
            }
            ReadableMapKeySetIterator iter = in.keySetIterator();
            while (iter.hasNextKey()) {
                String key = iter.nextKey();
                switch (in.getType(key)) {
                    case Null:
                        // do nothing
                        break;
                    case Boolean:
                        out.putBoolean(key, in.getBoolean(key));
                        break;
                    case Number:
                        int intValue = in.getInt(key);
                        double doubleValue = in.getDouble(key);
                        if (intValue == doubleValue) {
                            out.putInt(key, intValue);
                        } else {
                            out.putDouble(key, doubleValue);
                        }
                        break;
                    case String:
                        out.putString(key, in.getString(key));
                        break;
                    case Map:
                        out.putMap(key, ReadableMap2WritableMap(in.getMap(key)));
                        break;
                    case Array:
                        out.putArray(key, ReadableArray2WritableArray(in.getArray(key)));
                        break;
                    default:
                        break;
                }
            }
        } while (false);

        return out;
    }

    @Nullable
    public static Bundle ReadableMap2Bundle(@Nullable ReadableMap in) {
        return Arguments.toBundle(in);
    }

    /**
     * Array form of ReadableMap2JSONObject. Unlike the map version, a Null element is appended as
     * null rather than skipped, so every element stays at the same index as in the input.
     */
    @SneakyThrows
    public static JSONArray ReadableArray2JSONArray(ReadableArray in) {
        JSONArray out = new JSONArray();

        do {
            if (null == in) {
                out = null;
                break;
            }
            for (int i = 0; i < in.size(); i++) {
                switch (in.getType(i)) {
                    case Null:
                        out.put(null);
                        break;
                    case Boolean:
                        out.put(in.getBoolean(i));
                        break;
                    case Number:
                        int intValue = in.getInt(i);
                        double doubleValue = in.getDouble(i);
                        if (intValue == doubleValue) {
                            out.put(intValue);
                        } else {
                            out.put(doubleValue);
                        }
                        break;
                    case String:
                        out.put(in.getString(i));
                        break;
                    case Map:
                        out.put(ReadableMap2JSONObject(in.getMap(i)));
                        break;
                    case Array:
                        out.put(ReadableArray2JSONArray(in.getArray(i)));
                        break;
                    default:
                        break;
                }
            }
        } while (false);

        return out;
    }

    /**
     * Copies a bridge array into a fresh WritableArray, pushing null for Null elements so indices
     * stay aligned with the input. Nested containers are rebuilt through ReadableMap2WritableMap
     * and this method.
     */
    public static WritableArray ReadableArray2WritableArray(ReadableArray in) {
        WritableArray out = Arguments.createArray();

        do {
            if (null == in) {
                out = null;
                break;
            }
            for (int i = 0; i < in.size(); i++) {
                switch (in.getType(i)) {
                    case Null:
                        out.pushNull();
                        break;
                    case Boolean:
                        out.pushBoolean(in.getBoolean(i));
                        break;
                    case Number:
                        int intValue = in.getInt(i);
                        double doubleValue = in.getDouble(i);
                        if (intValue == doubleValue) {
                            out.pushInt(intValue);
                        } else {
                            out.pushDouble(doubleValue);
                        }
                        break;
                    case String:
                        out.pushString(in.getString(i));
                        break;
                    case Map:
                        out.pushMap(ReadableMap2WritableMap(in.getMap(i)));
                        break;
                    case Array:
                        out.pushArray(ReadableArray2WritableArray(in.getArray(i)));
                        break;
                    default:
                        break;
                }
            }
        } while (false);

        return out;
    }

    /**
     * Flattens a bridge array into an Object[] of boxed Boolean, Integer, Double or String values,
     * with null for Null elements. Nested maps and arrays become JSONObject and JSONArray, not
     * nested Object[]. A null input yields an empty array rather than null, so callers can always
     * iterate the result.
     */
    public static Object[] ReadableArray2Array(ReadableArray in) {
        Object[] out;

        do {
            if (null == in) {
                out = new Object[0];
                break;
            }
            // Capacity is only a hint; the list still grows through add and is turned into the
            // array at the end.
            List<Object> objects = new ArrayList<>(in.size());
            for (int i = 0; i < in.size(); i++) {
                switch (in.getType(i)) {
                    case Null:
                        objects.add(null);
                        break;
                    case Boolean:
                        objects.add(in.getBoolean(i));
                        break;
                    case Number:
                        int intValue = in.getInt(i);
                        double doubleValue = in.getDouble(i);
                        if (intValue == doubleValue) {
                            objects.add(intValue);
                        } else {
                            objects.add(doubleValue);
                        }
                        break;
                    case String:
                        objects.add(in.getString(i));
                        break;
                    case Map:
                        objects.add(ReadableMap2JSONObject(in.getMap(i)));
                        break;
                    case Array:
                        objects.add(ReadableArray2JSONArray(in.getArray(i)));
                        break;
                    default:
                        break;
                }
            }
            out = objects.toArray();
        } while (false);

        return out;
    }

    /**
     * Builds a Bundle from a JSONObject, mapping each JSON value class to the matching typed put.
     * JSON nulls leave the key out of the Bundle, nested objects become nested Bundles, and arrays
     * become typed arrays chosen by their first element. Any other value class throws
     * IllegalArgumentException.
     */
    @SneakyThrows
    public static Bundle JSONObject2Bundle(JSONObject in) {
        Bundle out;

        do {
            if (null == in) {
                out = null;
                break;
            }
            // The key count is passed only as an initial capacity for the Bundle.
            out = new Bundle(in.length());
            for (Iterator<String> it = in.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = in.get(key);
                if (value instanceof String) {
                    out.putString(key, (String) value);
                } else if (value instanceof Boolean) {
                    out.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    out.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    out.putLong(key, (Long) value);
                } else if (value instanceof Double) {
                    out.putDouble(key, (Double) value);
                } else if (value instanceof JSONObject) {
                    out.putBundle(key, JSONObject2Bundle((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    // The class of the returned array decides the typed put below; arrays of
                    // objects become Bundle[] and are stored as a Parcelable array.
                    Object array = JSONArray2TypedArray((JSONArray) value);
                    if (array instanceof String[]) {
                        out.putStringArray(key, (String[]) array);
                    } else if (array instanceof int[]) {
                        out.putIntArray(key, (int[]) array);
                    } else if (array instanceof long[]) {
                        out.putLongArray(key, (long[]) array);
                    } else if (array instanceof boolean[]) {
                        out.putBooleanArray(key, (boolean[]) array);
                    } else if (array instanceof double[]) {
                        out.putDoubleArray(key, (double[]) array);
                    } else if (array instanceof Bundle[]) {
                        out.putParcelableArray(key, (Bundle[]) array);
                    } else if (array instanceof Object[]) {
                        // not supported
                        out.putStringArray(key, new String[]{});
                    } else {
                        // Reaching here means JSONArray2TypedArray returned an array class none of
                        // the branches above handles.
                        throw new IllegalArgumentException("unsupported array type : "
                                + array.getClass());
                    }
                } else if (in.isNull(key)) {
                } else {
                    // Reached for values of any other class; a JSON null has already matched the
                    // isNull branch above, which leaves the key out of the Bundle.
                    throw new IllegalArgumentException("Could not convert object with key: " + key
                            + ".");
                }
            }
        } while (false);

        return out;
    }

    /**
     * Turns a JSONArray into one typed Java array for JSONObject2Bundle. Only element 0 is
     * inspected, and every later element is read with the opt getter of that type, which coerces
     * or defaults rather than failing. For example ["a", 1] gives String[]{"a", "1"}, and [1, 2.5]
     * gives int[]{1, 2}. An element 0 of any other class throws IllegalArgumentException.
     */
    private static Object JSONArray2TypedArray(JSONArray in) {
        int length = in.length();

        /**
         * use the first element of the array to judge the array type.
         */
        if (0 == length) {
            // An empty array has no element to judge by, so an untyped empty Object[] is returned;
            // JSONObject2Bundle stores it as an empty String[].
            return new Object[]{};
        } else {
            Object value = in.opt(0);

            if (value instanceof String) {
                String[] out = new String[length];
                for (int i = 0; i < length; i++) {
                    out[i] = in.optString(i);
                }
                return out;
            } else if (value instanceof Integer) {
                int[] out = new int[length];
                for (int i = 0; i < length; i++) {
                    out[i] = in.optInt(i);
                }
                return out;
            } else if (value instanceof Long) {
                long[] out = new long[length];
                for (int i = 0; i < length; i++) {
                    out[i] = in.optLong(i);
                }
                return out;
            } else if (value instanceof Boolean) {
                boolean[] out = new boolean[length];
                for (int i = 0; i < length; i++) {
                    out[i] = in.optBoolean(i);
                }
                return out;
            } else if (value instanceof Double) {
                double[] out = new double[length];
                for (int i = 0; i < length; i++) {
                    out[i] = in.optDouble(i);
                }
                return out;
            } else if (value instanceof JSONObject) {
                Bundle[] out = new Bundle[length];
                for (int i = 0; i < length; i++) {
                    // optJSONObject gives null for an element that is not an object, and
                    // JSONObject2Bundle returns null for null, so such a slot ends up null in the
                    // Bundle[].
                    out[i] = JSONObject2Bundle(in.optJSONObject(i));
                }
                return out;
            } else {
                throw new IllegalArgumentException("unsupported type" + value.getClass()
                        + " in array");
            }
        }
    }

    /**
     * Builds a WritableMap from a JSONObject, recursing into nested objects and arrays. JSON nulls
     * leave the key out. A value of any other class is logged through RNLog and skipped instead of
     * throwing, unlike JSONObject2Bundle.
     */
    @SneakyThrows
    public static WritableMap JSONObject2WritableMap(JSONObject in) {
        WritableMap out = Arguments.createMap();

        do {
            if (null == in) {
                out = null;
                break;
            }

            Iterator<String> iter = in.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = in.get(key);

                if (value instanceof String) {
                    out.putString(key, (String) value);
                } else if (value instanceof Boolean) {
                    out.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    out.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    // The map is given no long value here, so the Long is widened to double;
                    // values beyond 2^53 lose precision this way.
                    out.putDouble(key, (Long) value);
                } else if (value instanceof Double) {
                    out.putDouble(key, (Double) value);
                } else if (value instanceof JSONObject) {
                    out.putMap(key, JSONObject2WritableMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    out.putArray(key, JSONArray2WritableArray((JSONArray) value));
                } else if (in.isNull(key)) {
                } else {
                    RNLog.error("ConvertUtils", "JSONObject2WritableMap() does not supported type: " + value.getClass());
                }
            }
        } while (false);

        return out;
    }

    /**
     * Delegates entirely to Arguments.fromBundle.
     */
    public static WritableMap Bundle2WritableMap(Bundle in) {
        return Arguments.fromBundle(in);
    }


    /**
     * Builds a JSONObject from a Bundle, recursing into nested Bundles and converting arrays
     * through Array2JSONArray. A null input gives an empty JSONObject rather than null, and null
     * values leave their key out. Integer values stay integers, while every other Number becomes a
     * double, so a long 5 is stored as 5.0. Values of any other class throw
     * IllegalArgumentException.
     */
    @SneakyThrows
    public static JSONObject Bundle2JSONObject(Bundle in) {
        JSONObject out = new JSONObject();

        do {
            if (null == in) {
                break;
            }

            for (String key : in.keySet()) {
                Object value = in.get(key);

                if (null == value) {
                    continue;
                } else if (value.getClass().isArray()) {
                    out.put(key, Array2JSONArray(value));
                } else if (value instanceof String) {
                    out.put(key, (String) value);
                } else if (value instanceof Number) {
                    if (value instanceof Integer) {
                        out.put(key, value);
                    } else {
                        out.put(key, ((Number) value).doubleValue());
                    }
                } else if (value instanceof Boolean) {
                    out.put(key, (Boolean) value);
                } else if (value instanceof Bundle) {
                    out.put(key, Bundle2JSONObject((Bundle) value));
                } else {
                    throw new IllegalArgumentException("Could not convert " + value.getClass());
                }
            }
        } while (false);

        return out;
    }

    /**
     * Builds a WritableArray from a JSONArray, recursing into nested objects and arrays. Unlike
     * JSONObject2WritableMap, a JSON null pushes null so it keeps its position. An element of an
     * unsupported class is only logged and nothing is pushed, so later elements sit one index
     * lower than in the input.
     */
    @SneakyThrows
    public static WritableArray JSONArray2WritableArray(JSONArray in) {
        WritableArray out = Arguments.createArray();

        do {
            if (null == in) {
                out = null;
                break;
            }

            for (int i = 0; i < in.length(); i++) {
                Object value = in.get(i);

                if (value instanceof String) {
                    out.pushString((String) value);
                } else if (value instanceof Boolean) {
                    out.pushBoolean((Boolean) value);
                } else if (value instanceof Integer) {
                    out.pushInt((Integer) value);
                } else if (value instanceof Long) {
                    // A Long is widened to double in the same way as in JSONObject2WritableMap.
                    out.pushDouble((Long) value);
                } else if (value instanceof Double) {
                    out.pushDouble((Double) value);
                } else if (value instanceof JSONObject) {
                    out.pushMap(JSONObject2WritableMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    out.pushArray(JSONArray2WritableArray((JSONArray) value));
                } else if (in.isNull(i)) {
                    out.pushNull();
                } else {
                    RNLog.error("ConvertUtils", "JSONArray2WritableArray() does not supported type: " + value.getClass());
                }
            }
        } while (false);

        return out;
    }

    /**
     * Converts one Java array of a listed element type (String, Bundle, int, long, float, double
     * or boolean) into a JSONArray, converting Bundles through Bundle2JSONObject. Any other array
     * class, including Object[], throws IllegalArgumentException.
     */
    @SneakyThrows
    public static JSONArray Array2JSONArray(Object in) {
        JSONArray out = new JSONArray();

        do {
            if (in instanceof String[]) {
                for (String string : (String[]) in) {
                    out.put(string);
                }
            } else if (in instanceof Bundle[]) {
                for (Bundle b : (Bundle[]) in) {
                    out.put(Bundle2JSONObject(b));
                }
            } else if (in instanceof int[]) {
                for (int i : (int[]) in) {
                    out.put(i);
                }
            } else if (in instanceof long[]) {
                for (long l : (long[]) in) {
                    out.put(l);
                }
            } else if (in instanceof float[]) {
                // Each float is widened to double on put, so 0.1f appears as 0.10000000149011612
                // in the JSON.
                for (float f : (float[]) in) {
                    out.put(f);
                }
            } else if (in instanceof double[]) {
                for (double d : (double[]) in) {
                    out.put(d);
                }
            } else if (in instanceof boolean[]) {
                for (boolean b : (boolean[]) in) {
                    out.put(b);
                }
            } else {
                throw new IllegalArgumentException("Unknown array type " + in.getClass());
            }
        } while (false);

        return out;
    }
}
