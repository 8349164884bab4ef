/*
 * Frames a payload into a wire message and parses frames back. A frame is a 13-byte header (four
 * magic bytes, a 4-byte total length, one byte packing version and type, and a 4-byte message id)
 * followed by the payload. The payload comes from the payload object's getBytes and passes through
 * an IEncryptor. On decode, create chooses the payload class's create method by message type. The
 * no-encryptor overloads pass a null key and IEncryptor.LAZY_ENCRYPTOR.
 */
package com.alibaba.wsf.common;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class SimpleMessage {

    public static final byte[] MAGIC_CODE = new byte[] { 'W', 'S', 'F', '1' };
    /**
     *  版本号
     */
    public static final int VERSION_1 = 1;
    /**
     * Shared by every instance built through the public payload constructor; incrementAndGet makes
     * concurrent callers get distinct ids, starting at 1.
     */
    private static final AtomicInteger MESSAGE_ID_GENERATOR = new AtomicInteger(0);

    private int                  version;                              // 4
                                        
    private int                  messageType;                          // 4

    private int                  messageId;

    private IPayload             payload;

    public SimpleMessage(int messageType, IPayload payload){
        this(
                SimpleMessage.VERSION_1, 
                messageType, 
                MESSAGE_ID_GENERATOR.incrementAndGet(), 
                payload
        );
    }

    private SimpleMessage(int version, int messageType, int messageId, IPayload payload){
        this.version = version;
        this.messageId = messageId;
        this.messageType = messageType;
        this.payload = payload;
    }

    /**
     * Leaves messageId at 0 and payload null until the setters are called.
     */
    public SimpleMessage(int messageType){
        version = SimpleMessage.VERSION_1;
        this.messageType = messageType;
    }

    public int getVersion() {
        return version;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getMessageId() {
        return messageId;
    }

    public IPayload getPayload() {
        return payload;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setPayload(IPayload payload) {
        this.payload = payload;
    }

    /**
     * A null encryptor is replaced by IEncryptor.LAZY_ENCRYPTOR.
     */
    public byte[] getBytes(String charsetName,String key,IEncryptor encryptor) {
        if(encryptor==null){
            encryptor = IEncryptor.LAZY_ENCRYPTOR;
        }
        
        // The four increments sum to 13, the header size: magic 4, total length 4, version/type 1,
        // message id 4.
        int length = 0;
        length += 4;
        length += 4;
        length += 1;
        length += 4;

        byte[] payloadBytes = this.payload.getBytes(charsetName);
        
        if (payloadBytes != null) {
            // The payload is serialized first and then encrypted, so the frame length reflects the
            // encrypted size.
            payloadBytes = encryptor.encrypt(key, payloadBytes);
            // Reassigns rather than adds, giving the encrypted payload plus the 13 header bytes
            // counted above.
            length = payloadBytes.length + 13;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(length);
        byteBuffer.put(SimpleMessage.MAGIC_CODE);

        if (payloadBytes != null) {
            // The length field counts the whole frame including the header, which is why create
            // subtracts 13.
            byteBuffer.putInt(payloadBytes.length + 13);
        } else {
            byteBuffer.putInt(13);
        }

        // Version goes in the high nibble and type in the low nibble: version 1 and type 2 give
        // 0x12. A type above 15 would spill into the version bits.
        byteBuffer.put((byte) (version << 4 | messageType));

        byteBuffer.putInt(messageId);

        if (payloadBytes != null) {
            byteBuffer.put(payloadBytes);
        }
        return byteBuffer.array();
    }
    
    public byte[] getBytes(String charsetName){
        return this.getBytes(charsetName, null, IEncryptor.LAZY_ENCRYPTOR);
    }

    /**
     * Wraps the array and parses from index 0.
     */
    public static SimpleMessage create(byte[] messageBytes,String charsetName,String key,IEncryptor encryptor) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(messageBytes);
        return SimpleMessage.create(byteBuffer,charsetName,key,encryptor);
    }

    /**
     * Reads one frame from the buffer's current position and advances it by the frame's length.
     */
    public static SimpleMessage create(ByteBuffer byteBuffer,String charsetName,String key,IEncryptor encryptor) {
        if(encryptor==null){
            encryptor = IEncryptor.LAZY_ENCRYPTOR;
        }
        
        // The four magic bytes are consumed to reach the length field; their value is not
        // compared.
        byteBuffer.getInt();//4通讯协议魔法值
        int messageLength = byteBuffer.getInt();//4消息总长度
        byte versionAndMessagetType = byteBuffer.get();//1消息类型与版本信息

        // Splits the packed byte back apart: 0x12 gives version 1 and type 2.
        int version = (versionAndMessagetType & 0xF0) >> 4;
        int messageType = versionAndMessagetType & 0x0F;

        int messageId = byteBuffer.getInt();//4消息ID

        int payloadLength = messageLength - 13;
        // A declared length under 13 or beyond the bytes left fails before any payload array is
        // allocated.
        if (payloadLength < 0 || payloadLength > byteBuffer.remaining()) {
            throw new IllegalArgumentException("Invalid message length: " + messageLength);
        }
        byte[] payloadData = new byte[payloadLength];//消息主体
        byteBuffer.get(payloadData);
        
        // Decryption runs before parsing, undoing the encryption done in getBytes.
        payloadData = encryptor.decrypt(key, payloadData);

        IPayload payload = null;

        if (messageType == MessageType.Request.getNum()) {
            
            payload = RequestPayload.create(payloadData,charsetName);
            
        } else if (messageType == MessageType.Response.getNum()) {
            
            payload = ResponsePayload.create(payloadData,charsetName);

        } else if (messageType == MessageType.HeartbeatRequest.getNum()
                   || messageType == MessageType.HeartbeatResponse.getNum() ) {
            // The payload bytes are not parsed; both heartbeat types share the instance from
            // HeartbeatPayload.getInstance.
            payload = HeartbeatPayload.getInstance();
        } else if (messageType == MessageType.ActiveRequest.getNum()) {
            payload = ActiveRequestPayload.create(payloadData, charsetName);
            
        } else if (messageType == MessageType.ActiveRespone.getNum()) {
            payload = ActiveResponsePayload.create(payloadData, charsetName);
            
        } else if (messageType == MessageType.ChallengeCodeRequest.getNum()){
            payload = ChallengeCodeRequestPayload.create(payloadData, charsetName);
            
        } else if (messageType == MessageType.ChallengeCodeResponse.getNum()){
            payload = ChallengeCodeResponsePayload.create(payloadData, charsetName);
            
        }

        // A type not matched above yields a message whose payload is null.
        return new SimpleMessage(version, messageType, messageId, payload);

    }

    /**
     * Decodes with a null key and IEncryptor.LAZY_ENCRYPTOR.
     */
    public static SimpleMessage create(byte[] messageBytes, String charsetName) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(messageBytes);
        return SimpleMessage.create(byteBuffer,charsetName);
    }

    public static SimpleMessage create(ByteBuffer byteBuffer, String charsetName) {
        return SimpleMessage.create(byteBuffer,charsetName,null,IEncryptor.LAZY_ENCRYPTOR);
    }
    
}
