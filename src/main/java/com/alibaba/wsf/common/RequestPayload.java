/*
 * Serializes a service call (a dotted service name, three optional strings and a list of
 * byte-array parameters) into one length-prefixed byte array with getBytes, and parses that layout
 * back with the static create. The layout is a 1-byte length and bytes for each of serviceName,
 * sessionId, deviceId and secretKey, then a 1-byte parameter count, then a 4-byte length and bytes
 * for each parameter. getBytes first sums the exact size, then fills a buffer of that size in the
 * same order that create reads it, so both methods must change together. An absent string is
 * written as length 0 and read back as null.
 */
package com.alibaba.wsf.common;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestPayload implements IPayload {

    private final String       serviceName;
    private String             sessionId;
    private String             deviceId;
    private String             secretKey;
    /**
     * Never null after construction, because a null argument is swapped for an empty list;
     * getBytes iterates it directly.
     */
    private List<byte[]> params;

    /**
     * Only the service name is set; the other fields start null and params starts as an empty
     * list.
     */
    public RequestPayload(String serviceName){
        this(serviceName, null, null, null, null);
    }

    public RequestPayload(String serviceName, String sessionId, String deviceId, String secretKey,
                          List<byte[]> params){
        this.serviceName = serviceName;
        this.sessionId = sessionId;
        this.deviceId = deviceId;
        this.secretKey = secretKey;
        // create passes null when the count byte is 0, so a decoded payload with no parameters
        // still has an empty, unmodifiable list rather than null.
        if (params == null) {
            this.params = Collections.emptyList();
        } else {
            this.params = params;
        }
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<byte[]> getParams() {
        return params;
    }

    public void setParams(List<byte[]> params) {
        this.params = params;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * Returns the text before the first dot, or the whole name when there is no dot: "Order.get"
     * gives "Order", and "Order" gives "Order".
     */
    public String getClassName() {
        return serviceName == null ? null : serviceName.split("\\.")[0];
    }

    /**
     * Returns only the second dot-separated segment: "Order.get" gives "get", "a.b.c" gives "b",
     * and "Order" gives null.
     */
    public String getMethodName() {
        return serviceName != null && serviceName.contains(".") ? serviceName.split("\\.")[1] : null;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public byte[] getBytes(String charsetName) {

        // Running byte count for the buffer; each field adds its prefix size plus its encoded
        // bytes.
        int length = 0;// 总长度

        try {
            // This byte is the serviceName length prefix. Unlike the other strings, serviceName is
            // encoded unconditionally.
            length += 1;
            byte[] serviceNameBytes = serviceName.getBytes(charsetName);

            // The extra 1 here pays for the parameter-count byte written after secretKey. Worked
            // example: "Order.get" (9 bytes), no session, device or key, and one 3-byte parameter
            // gives 1+9+1 + 1+1+1 + 4+3 = 21.
            length += serviceNameBytes.length + 1;

            byte[] sessionIdBytes = null;
            length += 1;
            if (sessionId != null) {
                sessionIdBytes = sessionId.getBytes(charsetName);
                length += sessionIdBytes.length;
            }

            byte[] deviceIdBytes = null;
            length += 1;
            if (deviceId != null) {
                deviceIdBytes = deviceId.getBytes(charsetName);
                length += deviceIdBytes.length;
            }

            byte[] secretKeyBytes = null;
            length += 1;
            if (secretKey != null) {
                secretKeyBytes = secretKey.getBytes(charsetName);
                length += secretKeyBytes.length;
            }

            // Each parameter costs a 4-byte int length, and a null entry costs only those 4 bytes.
            for (byte[] parm : params) {
                length += 4;
                if (parm != null) {
                    length += parm.length;
                }
            }

            // ByteBuffer.allocate is big-endian by default, and create reads through
            // ByteBuffer.wrap with the same default order, so the int lengths round-trip.
            ByteBuffer byteBuffer = ByteBuffer.allocate(length);
            // Lengths are cast to a byte, so a field must encode to at most 255 bytes to be read
            // back as the same length; longer values wrap and make create misread the
            // layout.
            byteBuffer.put((byte) serviceNameBytes.length);
            byteBuffer.put(serviceNameBytes);

            // A null string and an empty string both produce a 0 length byte, and create turns
            // both into null.
            if (sessionIdBytes != null) {
                byteBuffer.put((byte) sessionIdBytes.length);
                byteBuffer.put(sessionIdBytes);
            } else {
                byteBuffer.put((byte) 0);
            }

            if (deviceIdBytes != null) {
                byteBuffer.put((byte) deviceIdBytes.length);
                byteBuffer.put(deviceIdBytes);
            } else {
                byteBuffer.put((byte) 0);
            }

            if (secretKeyBytes != null) {
                byteBuffer.put((byte) secretKeyBytes.length);
                byteBuffer.put(secretKeyBytes);
            } else {
                byteBuffer.put((byte) 0);
            }

            // The parameter count takes the extra byte summed with serviceName's length above.
            byteBuffer.put((byte) params.size());
            // A null parameter and an empty array both encode as length 0 with no data.
            for (byte[] parm : params) {
                if (parm != null) {
                    byteBuffer.putInt(parm.length);
                    byteBuffer.put(parm);
                } else {
                    byteBuffer.putInt(0);
                }
            }
            // The backing array is returned whole; since length was summed exactly, it holds no
            // trailing padding.
            return byteBuffer.array();
        } catch (UnsupportedEncodingException e) {
            // Charset lookup failures surface as an unchecked IllegalArgumentException, keeping
            // getBytes free of checked exceptions.
            throw new IllegalArgumentException(e);
        }
    }
    
    /**
     * Reads fields in exactly the order getBytes writes them, consuming from the start of
     * payloadData.
     */
    public static RequestPayload create(byte[] payloadData,String charsetName){
        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(payloadData);
            // ByteBuffer.get returns a signed byte, so lengths are masked back to 0-255.
            int serviceNameLength = byteBuffer.get() & 0xFF;
            byte[] serviceNameBytes = new byte[serviceNameLength];
            byteBuffer = byteBuffer.get(serviceNameBytes);
            String serviceName = new String(serviceNameBytes,charsetName);
            
            int sessionIdLength = byteBuffer.get() & 0xFF;
            String sessionId = null;
            // A zero length stands for an absent value, so no bytes are consumed and the field
            // stays null.
            if(sessionIdLength > 0){
                byte[] sessionIdBytes = new byte[sessionIdLength];
                byteBuffer = byteBuffer.get(sessionIdBytes);
                sessionId = new String(sessionIdBytes,charsetName);
            }
            int deviceIdLength = byteBuffer.get() & 0xFF;
            String deviceId = null;
            if(deviceIdLength > 0){
                byte[] deviceIdBytes = new byte[deviceIdLength];
                byteBuffer = byteBuffer.get(deviceIdBytes);
                deviceId = new String(deviceIdBytes,charsetName);
            }
            
            int secretKeyLength = byteBuffer.get() & 0xFF;
            String secretKey = null;
            if(secretKeyLength > 0){
                byte[] secretKeyBytes = new byte[secretKeyLength];
                byteBuffer = byteBuffer.get(secretKeyBytes);
                secretKey = new String(secretKeyBytes,charsetName);
            }
            
            // The count is read as a signed byte without masking, so only counts 0 to 127 produce
            // parameter entries.
            int parmCount = byteBuffer.get();
            List<byte[]> params = null;
            if(parmCount > 0){
                params = new ArrayList<byte[]>();
                
                for(int paramIndex = 0; paramIndex < parmCount;paramIndex++){
                    int parmLength = byteBuffer.getInt();
                    // The length is checked against the bytes still unread before the array is
                    // allocated, so a negative or oversized value raises IllegalArgumentException
                    // instead of attempting the allocation.
                    if(parmLength < 0 || parmLength > byteBuffer.remaining()){
                        throw new IllegalArgumentException("Invalid parameter length: " + parmLength);
                    }
                    // Zero-length parameters come back as null, so later ones keep their
                    // indexes.
                    if(parmLength !=0){
                        byte[] parmdata = new byte[parmLength];
                        byteBuffer.get(parmdata);
                        params.add(parmdata);
                    } else {
                        params.add(null);
                    }
                }
            }
            // A null params here becomes an empty list in the constructor.
            return new RequestPayload(serviceName,sessionId,deviceId,secretKey,params);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
