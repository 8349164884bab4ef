/*
 * Reads framed messages from the server on a background task and routes each one by the message
 * type in the low four bits of its first byte. Server requests run on the shared pool: the
 * registered listener handles them, and a Response carrying the same message id is sent back. A
 * disconnect command drops the connection and the session, then notifies the listener. Any other
 * frame goes into a cache keyed by message id, where getResponse polls for it. start must run
 * before replies can arrive, and stop only clears the loop flag of the current task.
 */
package com.alibaba.wsf.client.android.simple.tcp;

import com.alibaba.wsf.client.android.IDisconnectCommandListener;
import com.alibaba.wsf.client.android.IDownstreamCommandListener;
import com.alibaba.wsf.client.android.cache.Cache;
import com.alibaba.wsf.client.android.cache.CountingWeigher;
import com.alibaba.wsf.client.android.cache.ICacheStateListener;
import com.alibaba.wsf.client.android.logging.Logger;
import com.alibaba.wsf.client.android.logging.LoggerFactory;
import com.alibaba.wsf.client.android.marshaller.IMarshaller;
import com.alibaba.wsf.client.android.util.NamingThreadFactory;
import com.alibaba.wsf.client.android.util.PropertyHolder;
import com.alibaba.wsf.common.IPayload;
import com.alibaba.wsf.common.MessageType;
import com.alibaba.wsf.common.RequestPayload;
import com.alibaba.wsf.common.ResponsePayload;
import com.alibaba.wsf.common.ResultCode;
import com.alibaba.wsf.common.SimpleMessage;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * tcpResponse解析器
 */
public class TCPResponseParser {
	
	private static Logger logger=LoggerFactory.getInstance(TCPResponseParser.class);
	
	private TCPResponseParserTask command=null;
	
	/**
	 * One pool serves both the long-running reader task and every downstream-command handler. The
	 * reader keeps one thread busy for as long as it runs, so handlers share the remaining
	 * availableProcessors() threads.
	 */
	private ExecutorService executor=Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1, new NamingThreadFactory("TCPResponseParser"));
	
	private IDownstreamCommandListener downstreamCommandListener;
	
	/**
	 * Holds reply payloads keyed by message id from the moment the reader stores them until
	 * getResponse removes them.
	 */
	private Cache<Integer,byte[]> tcpResponses=new Cache<Integer,byte[]>(new CountingWeigher(10000),ICacheStateListener.LAZY_CACHE_STATE_LISTENER);
	
	private IMarshaller marshaller;
	
	private TCPAliServiceClient tcpAliServiceClient;

	private PropertyHolder sessionHolder;

	private PropertyHolder deviceHolder;
	
	private IDisconnectCommandListener disconnectCommandListener;
	public TCPResponseParser(IDownstreamCommandListener pushCommandListener, IMarshaller marshaller,TCPAliServiceClient tcpAliServiceClient,
			PropertyHolder sessionHolder,PropertyHolder deviceHolder,IDisconnectCommandListener disconnectCommandListener) {
		super();
		this.downstreamCommandListener = pushCommandListener;
		this.marshaller = marshaller;
		this.tcpAliServiceClient=tcpAliServiceClient;
		this.sessionHolder=sessionHolder;
		this.deviceHolder=deviceHolder;
		// A null listener is replaced by the no-op LAZY_LISTENER, so the reader can call
		// onDisconnectCommand without a null check.
		this.disconnectCommandListener=disconnectCommandListener==null?IDisconnectCommandListener.LAZY_LISTENER:disconnectCommandListener;
	}

	/**
	 * Polls the reply cache every 50 ms until the payload for messsageId shows up, state is
	 * Killed, or the timeout passes. For example, unit SECONDS with time 5 gives a 5000 ms limit,
	 * which is about 100 polls before the exception. An interrupt during the sleep returns null
	 * instead of throwing.
	 */
	byte[] getResponse(int messsageId,TimeUnit unit,int time,ClientState state) {
		long nowTime=System.currentTimeMillis();
		try {
			while(true){
				if(state.equals(ClientState.Killed)){
					throw new IllegalStateException("get response failed!,Connection is not available yet!");
				}
				// remove, rather than get, hands each reply to exactly one caller and keeps it
				// from staying in the cache.
				byte[] result= tcpResponses.remove(messsageId);
				if(result!=null){
					return result;
				}
				long elapsedTime=System.currentTimeMillis()-nowTime;
				if(elapsedTime>unit.toMillis(time)){
					String errorMessage="could not get result for a long time! + messgaeId is "+messsageId;
					logger.error(errorMessage);
					throw new IllegalStateException(errorMessage);
				}
				TimeUnit.MILLISECONDS.sleep(50);
			}
		} catch (InterruptedException e) {
			return null;
		}
	}
	
	void start(){
		command=new TCPResponseParserTask(tcpAliServiceClient);
		executor.execute(command);
	}
	
	void stop(){
		if(command!=null){
			command.stop();
		}
	}
	
	private class TCPResponseParserTask implements Runnable{

		/**
		 * volatile lets a stop() call from another thread be seen by the loop in run(). The loop
		 * exits only after its current read returns.
		 */
		private volatile boolean runAble=true;
		
		private TCPAliServiceClient source;

		public TCPResponseParserTask(TCPAliServiceClient source) {
			super();
			this.source = source;
		}
		
		public void stop(){
			runAble=false;
		}
		@Override
		public void run() {
			while(runAble){
				try{
					// While the client is killed, the loop idles in 2-second steps instead of
					// reading.
					if(source.isKilled()){
						try {
							TimeUnit.SECONDS.sleep(2);
						} catch (InterruptedException e) {
						}
						continue;
					}
					logger.debug("begin to reviceData from server.");
					byte[] messageBytes=source.reviceData(4,4,false,true,SimpleMessage.MAGIC_CODE);				
					// A null read marks the source inactive and waits 2 s before trying again.
					if(messageBytes==null){
						logger.warn("end to reviceData from server. bytes is null.");
						source.inactive();
						try {
							TimeUnit.SECONDS.sleep(2);
						} catch (InterruptedException e) {
							logger.debug("interrupted.",e);
						}
						continue;
					}
					
					logger.debug("end to reviceData from server. bytes length is "+messageBytes.length);
					
					int messageLength=messageBytes.length;
					ByteBuffer buffer=ByteBuffer.wrap(messageBytes);
					// Frame layout is one byte whose low nibble is the message type, then a
					// big-endian int message id (ByteBuffer's default order), then the payload.
					// For example, first byte 0x12 gives type 2.
					int versionAndMessagetType =  buffer.get();
					int messageType = versionAndMessagetType & 0X0F;
					int messageId =  buffer.getInt();
					
					//从buffer中，读取真正的数据
					int payloadLength=messageLength-5;				
					byte[] responsePayload=new byte[payloadLength];
					buffer.get(responsePayload);
					
					logger.debug("Data byte has recived from server."
									+"messageId is {} , messageLength is {}  , messgeType is {} ," +
									"responsePayload is {}.",
									messageId,messageLength,messageType,responsePayload);
					
				
					//处理下行命令
					if(messageType == MessageType.Request.getNum()){ 
						// The command is handed off to the pool so the reader goes straight back
						// to the socket.
						handleDownStreamCommand(messageId, responsePayload);
						continue;
					}
					
					//处理主服务端主动断开命令
					if(messageType == MessageType.DisConnectCommand.getNum()){ 
						// Disconnects first, then clears the session, then tells the listener.
						source.disconnect();
						source.clearSession();
						disconnectCommandListener.onDisconnectCommand();
						continue;
					}
					// Anything that is neither a server request nor a disconnect is taken to be a
					// reply and waits here for getResponse.
					tcpResponses.put(messageId, responsePayload);
				}catch (Exception e) {
					// Any failure while reading or parsing is logged, and the loop backs off 2 s
					// instead of exiting.
					logger.warn("read data from socket failed!"+e.getMessage());
					try {
						TimeUnit.SECONDS.sleep(2);
					} catch (InterruptedException e1) {
					}
				}
			}
		}
		
		/**
		 * 处理下行命令
		 */
		private void handleDownStreamCommand(final int messageId,final byte[] downStreamCommandPayload) {
			// Runs on the same pool as the reader. The reply reuses the server's message id so the
			// server can match it to its request.
			executor.execute(new Runnable() {
				@Override
				public void run() {
					logger.debug("hanlde downstream command , messageid(server gennerated) is {} ,"
							+ "downStreamCommandPayload is {}.",messageId,downStreamCommandPayload);
					RequestPayload requestPayload=RequestPayload.create(downStreamCommandPayload,"UTF-8");
					List<byte[]> paramBytes=requestPayload.getParams();
					Object[] params = new Object[paramBytes.size()];
					try{
						for (int i = 0;i<paramBytes.size();i++) {
							// Every parameter is unmarshalled to the listener's declared command
							// type, but only the first one is passed to onCommand, and null is
							// passed when there are none.
							params[i] = marshaller.unmarshal(paramBytes.get(i),downstreamCommandListener.getDownstreamCommandType());
						}
						Object o =null;
						if(params.length>0){
							o=params[0];
						}
						logger.debug("before invoke downstreamCommandListener onCommand method , "
								+ "downstreamCommandListener is {} , downstreamCommand is {}.",downstreamCommandListener,o);
						Object commandResponse=downstreamCommandListener.onCommand(o);
						logger.debug("invoke downstreamCommandListener onCommand method sussessed, "
								+ "downstreamCommandListener is {} , downstreamCommand is {} , result is {} .",
								downstreamCommandListener,o,commandResponse);
						
						byte[] commandResponseData=marshaller.marshal(commandResponse);
						// A success reply carries the right result code, the current session and
						// device values, and the marshalled result of onCommand.
						IPayload payload=new ResponsePayload(ResultCode.right.getCode(),sessionHolder.get(), deviceHolder.get(), commandResponseData);
						SimpleMessage response=new SimpleMessage(MessageType.Response.getNum(), payload);
						response.setMessageId(messageId);
						logger.debug("send downstream command response. messageid(server gennerated) is {} ,response is {}",messageId,response);
						tcpAliServiceClient.doSimpleRequest(response, false, TimeUnit.SECONDS, 5);
					}catch (Exception e) {
						logger.warn("handle downStream command failed!",e);
						// Any failure in unmarshalling, the listener, marshalling or sending
						// produces a serverError reply. If sending that reply also fails, the
						// error is only logged.
						ResponsePayload payload=new ResponsePayload(ResultCode.serverError.getCode());
						SimpleMessage response=new SimpleMessage(MessageType.Response.getNum(), payload);
						response.setMessageId(messageId);
						logger.debug("send error downstream command response. messageid(server gennerated) is {} ,response is {}",messageId,response);
						try {
							tcpAliServiceClient.doSimpleRequest(response,true, TimeUnit.SECONDS, 5);
						} catch (Exception e1) {
							logger.warn("send downstream command response failed!",e1);
						}
					}
				}
			});
		}


	}
}
