/*
 * Wraps one TCP or TLS socket to a fixed host and port. It sends raw byte arrays and reads framed
 * messages made of a known header, a big-endian length field and a payload. connect must run
 * before send or reviceData, because it creates the socket and the buffered stream they use. reset
 * closes the socket so that a later connect can open a new one. TLS sockets come from a factory
 * cached in static fields shared by every instance.
 */
package com.alibaba.wsf.client.android.simple.tcp;

import com.alibaba.wsf.client.android.logging.Logger;
import com.alibaba.wsf.client.android.logging.LoggerFactory;
import com.alibaba.wsf.client.android.util.WSFTrustManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

class Connection {

	private static Logger logger = LoggerFactory.getInstance(Connection.class);
	private String dstHost;
	private int port;
	private boolean keepAlive;
	private boolean enableSSL = false;
	private InputStream certFileStream=null;
	/**
	 * Reused for as long as callers pass the same certificate stream object; it is guarded by the
	 * class lock in getSocketFactory.
	 */
	private static volatile SocketFactory socketFactory = null;
	private static InputStream socketFactoryCert = null;
	private volatile Socket socket;
	/**
	 * Set by connect. reviceData reads one byte at a time from it while scanning for the header,
	 * so buffering keeps those single-byte reads cheap.
	 */
	private BufferedInputStream source = null;
	
	public Connection(String dstHpst,int port,boolean keepAlive,boolean enableSSL,InputStream certFileStream){
		init(dstHpst,port,keepAlive,enableSSL,certFileStream);
	}

	public Connection(String dstHost,int port){
		this(dstHost, port, true);
	}
	
	public Connection(String dstHost,int port,boolean keepAlive){
		this(dstHost,port,keepAlive,false,null);
	}

	public Connection(String dstHpst,int port,boolean enableSSL,InputStream certFileStream){
		this(dstHpst,port,true,enableSSL,certFileStream);
	}

	private void init(String dstHost,int port,boolean keepAlive,boolean enableSSL,InputStream certFileStream) {
		this.dstHost= dstHost;
		this.port = port;
		this.keepAlive = keepAlive;
		this.enableSSL = enableSSL;
		this.certFileStream = certFileStream;
	}


	/**
	 * Skips input until the header bytes are matched, then reads the length field and the message.
	 * Returns null when the stream ends before a header is found.
	 */
	public byte[] reviceData(int headLength,int lengthFieldLength,boolean isLengthJustMessageLength,boolean stripHeadAndLengthFiled, byte[] headBytes) throws IOException{
		if(headLength == 0||headBytes == null||headBytes.length!=headLength){
			throw new IllegalArgumentException("headLength and headBytes length must same,and could not be empty.");
		}
		int index = 0;
		while(true){

			int bytes = source.read();
			// If the stream ends during the header scan, that means no message and is reported as
			// null instead of an exception.
			if(bytes== -1){
				return null;
			}
			if(index<headLength){
				if (headBytes[index] == (byte) bytes) {
					index++;
				} else {
					// On a mismatch the scan restarts, keeping one matched byte if the current
					// byte equals the first header byte. For example, with header 5A 5B and input
					// 5A 5A 5B, the second 5A sets index back to 1 and the 5B completes the match.
					index = (headBytes[0] == (byte) bytes) ? 1 : 0;
				}	
			}
		
			if (index >= headLength) {
				break;
			}
		}
		
		byte[] lengthByte = readData(source,lengthFieldLength);
		
		// bytesToInt reads only the first four bytes, so lengthFieldLength must be at least 4.
		int length = bytesToInt(lengthByte);

		// In this mode the length field counts the whole frame. With a 2-byte header, a 4-byte
		// length field and a value of 26, there are 20 payload bytes left.
		if(!isLengthJustMessageLength){
			length = length - headLength - lengthFieldLength;
		}
		// Rejects negative sizes that come from small or corrupt length values, and sizes whose
		// full frame would overflow an int array length.
		if(length < 0 || length > Integer.MAX_VALUE - headLength - lengthFieldLength){
			throw new IOException("invalid message length " + length + ".");
		}
		byte[] infoByte = readData(source,length);
		logger.debug("reviced Data {} {} {} ",headBytes,lengthByte,infoByte);
		// Rebuilds the frame as header, length bytes, then payload. It can use headBytes for the
		// header because those bytes matched the input exactly.
		if(!stripHeadAndLengthFiled){
			byte[] result = new byte[length+headLength+lengthFieldLength];
			System.arraycopy(headBytes, 0,                    result, 0,                           headLength);
			System.arraycopy(lengthByte, 0,                   result, headLength,                  lengthFieldLength);
			System.arraycopy(infoByte,   0,                   result, headLength + lengthFieldLength,    length);
			infoByte = result;
		}
		
		return infoByte;
	}

	private byte[] readData(InputStream source, int length) throws IOException {
		if (length < 0) {
			throw new IOException("invalid data length " + length + ".");
		}
		// Reads in chunks of at most 8192 bytes. For length 0 the loop never runs and an empty
		// array is returned.
		int chunkSize = Math.min(length, 8192);
		ByteArrayOutputStream info = new ByteArrayOutputStream(chunkSize);
		byte[] buffer = new byte[chunkSize];
		int index = 0;
		while(index < length) {
			int count = source.read(buffer, 0, Math.min(buffer.length, length-index));
			// A stream that ends partway through a message is an error here, unlike one that ends
			// before the header in reviceData.
			if (count == -1) {
				throw new EOFException("stream ended before message was complete.");
			}
			info.write(buffer, 0, count);
			index += count;
		}
		return info.toByteArray();
	}


	public void send(byte[] infos) throws IOException {
		try{
			OutputStream ou = socket.getOutputStream();
			ou.write(infos);
			ou.flush();
			logger.debug("Data bytes has send to server.data bytes is {}.",infos);
		}catch(IOException e){
			logger.warn("send request failed!",e);
			throw e;
		}
	}

	public void connect()throws Exception {
		try {
			logger.info("begin connect to remote.host is {} , port is {}, enableSSL {}", this.dstHost, this.port,enableSSL);
			if (!enableSSL) {
				socket = new Socket(this.dstHost, this.port);
			} else {
				socket = getSocketFactory().createSocket(this.dstHost, this.port);
			}
			socket.setKeepAlive(this.keepAlive);
			source = new BufferedInputStream(socket.getInputStream());
			logger.info("end connect to remote.host is {} , port is {}, enableSSL {}", this.dstHost, this.port,enableSSL);
			// With linger on, close blocks for up to 30 seconds while unsent data is delivered.
			socket.setSoLinger(true, 30);
			logger.info("end connect to remote.host is {} , port is {}.",this.dstHost,this.port);
		} catch(UnknownHostException e) {
			throw new IllegalArgumentException(e);
		} catch( Exception e){
			throw e;	
		}
	}
    
	private SocketFactory getSocketFactory() throws Exception {

		synchronized (Connection.class) {
			// The cache is keyed on the identity of the certificate stream. A different stream
			// object, even with the same content, builds a new SSLContext and replaces the shared
			// factory.
			if (socketFactory != null && socketFactoryCert == certFileStream) {
				return socketFactory;
			}
			TrustManager[] trustManagers = new TrustManager[]{new WSFTrustManager(certFileStream)};
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagers, null);
			socketFactory = sslContext.getSocketFactory();
			socketFactoryCert = certFileStream;

			return socketFactory;
		}
	}
	
	/**
	 * This only closes the socket. The field keeps the closed socket until the next connect
	 * replaces it, so a send after reset fails with an IOException.
	 */
	public synchronized void reset(){
		logger.warn("connect will create.",dstHost,port);
		try{
			if(this.socket != null){
				this.socket.close();
			}
		}catch(IOException e){
			logger.warn("Close connect failed!",e);
		}
	}
	
	// big-endian 4-byte int
	 private static int bytesToInt(byte[] b)  
	    {  
	        // The masks stop sign extension of the lower bytes from overwriting higher bits. For
	        // example, bytes 00 00 01 02 give 258.
	        return   b[0] << 24 | (b[1]<<16  & 0xff0000 )| (( b[2]<<8 & 0xff00 )) | b[3]&0xff;
	    } 

}
