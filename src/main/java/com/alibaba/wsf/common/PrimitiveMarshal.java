/*
 * Converts boxed primitives, Strings and byte arrays to bytes and back. marshal picks the
 * conversion from the input's runtime class, and unmarshal picks it from the requested class.
 * Numbers use big-endian order, floats and doubles go through their raw IEEE bit patterns, strings
 * use UTF-8, and byte arrays pass through as the same array. null maps to null in both directions,
 * and any other type, Short included, throws UnsupportedOperationException.
 */
package com.alibaba.wsf.common;

import java.io.IOException;

public class PrimitiveMarshal {

    public static byte[] marshal(Object input) throws IOException {
        byte[] result;
        if (input == null) {
            result = null;
        } else {
            Class<? extends Object> inputClazz = input.getClass();
            if (inputClazz.equals(Boolean.TYPE) || inputClazz.equals(Boolean.class)) {
                // true becomes the single byte 1 and false becomes the byte 0.
                result = new byte[] { (byte) (((Boolean) input).booleanValue() ? 1 : 0) };
            } else if (inputClazz.equals(Character.TYPE) || inputClazz.equals(Character.class)) {
                result = charToBytes((Character) input);
            } else if (inputClazz.equals(Double.TYPE) || inputClazz.equals(Double.class)) {
                result = doubleToBytes((Double) input);
            } else if (inputClazz.equals(Float.TYPE) || inputClazz.equals(Float.class)) {
                result = floatToBytes((Float) input);
            } else if (inputClazz.equals(Integer.TYPE) || inputClazz.equals(Integer.class)) {
                result = intToBytes((Integer) input);
            } else if (inputClazz.equals(Long.TYPE) || inputClazz.equals(Long.class)) {
                result = longToBytes((Long) input);
            } else if (inputClazz.equals(byte[].class)) {
                result = (byte[]) input;
            } else if (inputClazz.equals(String.class)) {
                result = ((String) input).getBytes("UTF-8");
            } else {
                throw new UnsupportedOperationException(
                        "PrimitiveMarshal could only handle primitive type or String or byte[] , input type is "
                                + inputClazz);
            }
        }
        return result;
    }

    public static <R> R unmarshal(byte[] input, Class<R> clazz) throws IOException {
        Object result;
        if (input == null) {
            result = null;
        } else if (clazz.equals(Boolean.TYPE) || clazz.equals(Boolean.class)) {
            // Only a first byte of exactly 1 reads as true; any other value gives false.
            result = input[0] == 1;
        } else if (clazz.equals(Character.TYPE) || clazz.equals(Character.class)) {
            result =bytesToChar(input);
        } else if (clazz.equals(Double.TYPE) || clazz.equals(Double.class)) {
            result = bytesToDouble(input);
        } else if (clazz.equals(Float.TYPE) || clazz.equals(Float.class)) {
            result = bytesToFloat(input);
        } else if (clazz.equals(Integer.TYPE) || clazz.equals(Integer.class)) {
            result = bytesToInt(input);
        } else if (clazz.equals(Long.TYPE) || clazz.equals(Long.class)) {
            result = bytesToLong(input);
        } else if (clazz.equals(byte[].class)) {
            result = input;
        } else if (clazz.equals(String.class)) {
            result = new String(input, "UTF-8");
        } else {
            throw new UnsupportedOperationException(
                    "PrimitiveMarshal could only handle primitive type or String or byte[] , input type is "
                            + clazz);
        }
        // The unchecked cast relies on clazz matching the branch taken; a request for int.class
        // returns a boxed Integer.
        return (R) result;
    }

    
    static char bytesToChar(byte[] arr){
        // The high byte is shifted into bits 8 to 15 and masked, so sign extension from a negative
        // byte cannot leak into higher bits.
        long result = ((long) (arr[0] << 8) & 0xFF00L);
        result |= ((long) (arr[1] & 0xFF));
        return (char) result;
    }
    
    static double bytesToDouble(byte[] value) {
        return Double.longBitsToDouble(bytesToLong(value));
    }

    static float bytesToFloat(byte[] value) {
        return Float.intBitsToFloat(bytesToInt(value));
    }

    /**
     * Reads only the first four bytes. A shorter array throws ArrayIndexOutOfBoundsException, and
     * a longer array has its extra bytes ignored.
     */
    public static int bytesToInt(byte[] arr) {
        // Each byte is shifted into place and masked to its own eight bits before OR-ing. For
        // example, arr[1] = (byte) 0x80 shifted left 16 becomes 0xFF800000 after sign extension,
        // and the mask keeps 0x00800000. Bytes 0,0,1,44 give 300.
        int result = ((int) ((long) (arr[0] << 24) & 0xFF000000L));
        result |= ((int) ((long) (arr[1] << 16) & 0xFF0000L));
        result |= ((int) ((long) (arr[2] << 8) & 0xFF00L));
        result |= ((int) (arr[3] & 0xFF));
        return result;
    }

    static long bytesToLong(byte[] arr){
        // Same masking as bytesToInt, applied to eight bytes with the most significant first; a
        // shorter array throws ArrayIndexOutOfBoundsException.
        long result = ((long) arr[0] << 56 & 0xFF00000000000000L);
        result |= ((long) arr[1] << 48 & 0x00FF000000000000L);
        result |= ((long) arr[2] << 40 & 0x0000FF0000000000L);
        result |= ((long) arr[3] << 32 & 0x000000FF00000000L);
        result |= ((long) arr[4] << 24 & 0x00000000FF000000L);
        result |= ((long) arr[5] << 16 & 0x0000000000FF0000L);
        result |= ((long) arr[6] << 8 & 0x000000000000FF00L);
        result |= ((long) arr[7] & 0x00000000000000FFL);
        return result;
    }

    static byte[] charToBytes(char c){
        // Only the first two of the eight bytes are set, high byte first, and the rest stay zero.
        // For example, 'A' gives 0,65 followed by six zeros, and bytesToChar reads just the first
        // two.
        byte[] bts = new byte[8];
        bts[0] = (byte) ((long) c >>> 8);
        bts[1] = (byte) (long) c;
        
        return bts;
    }
    
    static byte[] doubleToBytes(double v) {
        return longToBytes(Double.doubleToLongBits(v));
    }

    static byte[] floatToBytes(float v) {
        return intToBytes(Float.floatToIntBits(v));
    }

    static byte[] intToBytes(int c) {
        // Unsigned shifts take each byte from most to least significant, so 300 gives 0,0,1,44,
        // the inverse of bytesToInt.
        return new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) (c) };
    }

    static byte[] longToBytes(long c){
        return new byte[] {
                (byte) (c >>> 56), 
                (byte) (c >>> 48), 
                (byte) (c >>> 40), 
                (byte) (c >>> 32),
                (byte) (c >>> 24), 
                (byte) (c >>> 16), 
                (byte) (c >>> 8), 
                (byte) c 
                };
    }
    
}
