/*
 * Client that sends requests to a server over one TCP (optionally SSL) connection, which it opens
 * lazily before each request. Every request goes through doConnect, which performs a locked
 * handshake when the client is not active: connect, restart the response parser, an optional
 * challenge-code exchange, then an active request. After the handshake it starts a
 * self-rescheduling heartbeat. Session and device ids live in two PropertyHolder files; they are
 * attached to outgoing requests and refreshed from responses. The volatile state field is shared
 * by request threads, the heartbeat thread and the parser, and the lock serialises reconnects with
 * heartbeat sends.
 */
package com.alibaba.wsf.client.android.simple.tcp;

import com.alibaba.wsf.client.android.AbstractAliServiceClient;
import com.alibaba.wsf.client.android.IAliServiceClientConfig;
import com.alibaba.wsf.client.android.IDownstreamCommandListener;
import com.alibaba.wsf.client.android.ILoginListener;
import com.alibaba.wsf.client.android.IRequest;
import com.alibaba.wsf.client.android.ISecretKeyGennerator;
import com.alibaba.wsf.client.android.ISessionStateListener;
import com.alibaba.wsf.client.android.RequestHandleExecption;
import com.alibaba.wsf.client.android.exception.SessionInvalidException;
import com.alibaba.wsf.client.android.logging.Logger;
import com.alibaba.wsf.client.android.logging.LoggerFactory;
import com.alibaba.wsf.client.android.marshaller.IMarshaller;
import com.alibaba.wsf.client.android.simple.SimpleProtocolHelper;
import com.alibaba.wsf.client.android.simple.SimpleRequest;
import com.alibaba.wsf.client.android.statistics.Statistician;
import com.alibaba.wsf.client.android.util.NamingThreadFactory;
import com.alibaba.wsf.client.android.util.PropertyHolder;
import com.alibaba.wsf.common.ActiveRequestPayload;
import com.alibaba.wsf.common.ActiveResponsePayload;
import com.alibaba.wsf.common.ChallengeCodeRequestPayload;
import com.alibaba.wsf.common.ChallengeCodeResponsePayload;
import com.alibaba.wsf.common.HeartbeatPayload;
import com.alibaba.wsf.common.IPayload;
import com.alibaba.wsf.common.MessageType;
import com.alibaba.wsf.common.ResponsePayload;
import com.alibaba.wsf.common.ResultCode;
import com.alibaba.wsf.common.SimpleMessage;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Request type is SimpleRequest and the raw response is byte[]: encode only casts, while decode
 * parses a ResponsePayload and unmarshals its result data.
 */
public class TCPAliServiceClient extends AbstractAliServiceClient<SimpleRequest, byte[]> {

	private static Logger logger = LoggerFactory.getInstance(TCPAliServiceClient.class);
	private HeatbeatCommand heatBeatCommand;
	/**
	 * Counts bytes written and read; the heartbeat reads its last write time to decide when the
	 * link has been idle long enough.
	 */
	private final Statistician statistician = new Statistician();
	/**
	 * Set only after a challenge-code response with result 0; from then on getEncryptKey prefers
	 * it over the secret key.
	 */
	private String challengeCode = null;
	/**
	 * A single scheduler thread runs every heartbeat, so heartbeat runs never overlap one another.
	 */
	private final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1,
			new NamingThreadFactory("TCPHeatBeat", true));
	/**
	 * State moves from WatingInit to Inited to Actived during initConnection; disconnect sets
	 * Killed and inactive sets WatingInit. It is volatile because request threads and the
	 * heartbeat thread read it without holding the lock.
	 */
	private volatile ClientState state = ClientState.WatingInit;
	/**
	 * Consecutive failed connect attempts; it is reset to 0 after a successful handshake and when
	 * the limit is reached.
	 */
	private AtomicInteger currentConnectedCount = new AtomicInteger(0);
	private int maxReconnectCount = 10;
	private final PropertyHolder sessionHolder;
	private final PropertyHolder deviceHolder;
	private final ISessionStateListener sessionStateListener;
	private IDownstreamCommandListener pushCommandListener;
	private final ILoginListener loginListener;
	private Connection connection;
	private final ReentrantLock lock;
	private TCPResponseParser tcpResponseParser;

	public TCPAliServiceClient(IAliServiceClientConfig config) {
		super(config);
		sessionHolder = new PropertyHolder(config.getTempWorkPath() + "/session", "session.tcp");
		deviceHolder = new PropertyHolder(config.getTempWorkPath() + "/device", "device");
		// Null listeners from the config are replaced with the interfaces' default listener
		// constants, so later calls need no null checks.
		sessionStateListener = config.getSessionStateListener() == null ? ISessionStateListener.LAZY_LISTENER : config
				.getSessionStateListener();
		this.pushCommandListener = config.getDownstreamCommandListener() == null ? IDownstreamCommandListener.LAZY_LISTENER
				: config.getDownstreamCommandListener();
		this.loginListener = config.getLoginListener() == null ? ILoginListener.LASY_LISTENER : config
				.getLoginListener();
		String host = config.getHost();
		// A host such as "server:8080" is split into host and port, and only the first two parts
		// are used; without a colon the port defaults to 443. A non-numeric port makes
		// Integer.valueOf throw.
		if (host.contains(":")) {
			String[] split = host.split(":");
			connection = new Connection(split[0], Integer.valueOf(split[1]).intValue(), config.enableSSL(),
					config.certFileStream());
		} else {
			connection = new Connection(host, 443, config.enableSSL(), config.certFileStream());
		}
		lock = new ReentrantLock();
		tcpResponseParser = new TCPResponseParser(pushCommandListener, config.getMarshaller(), this, sessionHolder,
				deviceHolder, config.getDisconnectCommandListener());
	}

	@Override
	protected <R> R decode(byte[] input, Class<R> resultClass, IMarshaller marshaller) {
		ResponsePayload resposePayLoad = null;
		try {
			resposePayLoad = ResponsePayload.create(input, "UTF-8");
			int code = resposePayLoad.getResultCode();
			String sessionId = resposePayLoad.getSessionId();
			handleSession(sessionId, code);
			String deviceId = resposePayLoad.getDeviceId();
			handleDevice(deviceId);
			byte[] resultData = resposePayLoad.getResultData();
			if (resultData == null || resultData.length == 0)
				return null;
			return marshaller.unmarshal(resultData, resultClass);
		} catch (Exception e) {
			logger.error("decode response failed! response is " + resposePayLoad, e);
			throw new RequestHandleExecption(e);
		}
	}

	private void handleDevice(String deviceId) throws IOException {
		deviceHolder.save(deviceId);
	}

	/**
	 * A null session id or a loginError code clears the stored session and fires onSessionInvalid.
	 * Otherwise onSessionEffective fires only when save returns true. Listener exceptions are
	 * logged and swallowed so they cannot fail decode, but an IOException from the holder
	 * propagates.
	 */
	private void handleSession(String sessionId, int code) throws IOException {
		logger.debug("handle session, sessionId is {} , code is {}.", sessionId, code);
		if (sessionIsInvalid(code, sessionId)) {
			sessionHolder.clear();
			try {
				logger.debug("befor invoke onSessionInvalid , sessionStateListener is {}.", sessionStateListener);
				sessionStateListener.onSessionInvalid();
				logger.debug("after invoke onSessionInvalid , sessionStateListener is {}.", sessionStateListener);
			} catch (Exception e) {
				logger.error("invoke onSessionInvalid , sessionStateListener is " + sessionStateListener, e);
			}
		} else if (sessionHolder.save(sessionId)) {
			try {
				logger.debug("befor invoke onSessionEffective , sessionStateListener is {}.", sessionStateListener);
				sessionStateListener.onSessionEffective();
				logger.debug("after invoke onSessionEffective , sessionStateListener is {}.", sessionStateListener);
			} catch (Exception e) {
				logger.error("invoke onSessionEffective , sessionStateListener is " + sessionStateListener, e);
			}
		}
	}

	/**
	 * Heartbeat task that reschedules itself on every run. timeInterval holds seconds, and
	 * nowIndex advances one entry after each run that reaches the send block, stopping at the last
	 * entry. With the default {10, 20, 40, 60}, idle heartbeats are sent about 10, 20, 40, then
	 * every 60 seconds.
	 */
	private class HeatbeatCommand implements Runnable {

		private int nowIndex = 0;
		/**
		 * Once set, run returns without rescheduling, which ends this task's chain; initConnection
		 * uses this to retire an old heartbeat before starting a new one.
		 */
		private boolean killed = false;
		private final int[] timeInterval;

		HeatbeatCommand(int[] timeInterval) {
			this.timeInterval = timeInterval;
		}

		public void kill() {
			this.killed = true;
		}

		@Override
		public void run() {
			if (this.killed)
				return;
			long nowTime = System.currentTimeMillis();
			// Each run waits for the interval at nowIndex (in seconds), measured from the last write. Any
			// request counts as a write, so ordinary traffic postpones the heartbeat.
			long shouldInvokeTime = statistician.getLastWriteTime() + timeInterval[nowIndex] * 1000L;
			logger.debug("heatbeat nowIndex is {} , nowTime is {} , shouldInvokeTime is {}. ", nowIndex, nowTime,
					shouldInvokeTime);
			// The comparison uses whole seconds. For example, last write at 100500 ms with
			// interval 10 gives 110500 ms, or second 110; at nowTime 110200 ms, also second 110,
			// the heartbeat is sent 300 ms early.
			if ((shouldInvokeTime / 1000) <= (nowTime / 1000)) {
				ReentrantLock lock = TCPAliServiceClient.this.lock;
				lock.lock();
				try {
					// While the client is Killed, nothing is sent; the index restarts and the task
					// checks again in 5 seconds.
					if (isKilled()) {
						this.nowIndex = 0;
						scheduledExecutorService.schedule(this, 5, TimeUnit.SECONDS);
						return;
					}
					IPayload payload = new HeartbeatPayload();
					SimpleMessage simpleMessage = new SimpleMessage(MessageType.HeartbeatRequest.getNum(), payload);
					// This path goes through doConnect, so a heartbeat on an inactive client first
					// triggers a full reconnect.
					byte[] result = TCPAliServiceClient.this.doRequest(simpleMessage, true, TimeUnit.SECONDS, 5);
					// A null result means no response arrived within 5 seconds. The client is
					// marked inactive so the next request reconnects, and the early return skips
					// the index advance below.
					if (result == null) {
						logger.debug("send heatbeat failed.Connection is invalid.");
						scheduledExecutorService.schedule(this, 5000, TimeUnit.MILLISECONDS);
						TCPAliServiceClient.this.inactive();
						this.nowIndex = 0;
						return;
					}
					logger.debug("send heatbeat successed.");
				} catch (Exception e) {
					logger.warn("send heatbeat failed.", e);
					TCPAliServiceClient.this.inactive();
					this.nowIndex = 0;
				} finally {
					lock.unlock();
				}
				// At the last entry the index stays put. For example, index 3 of 4 remains 3, so
				// the interval stays at 60 seconds.
				nowIndex = nowIndex < timeInterval.length - 1 ? nowIndex + 1 : nowIndex;
				scheduledExecutorService.schedule(this, timeInterval[nowIndex], TimeUnit.SECONDS);

			} else {
				// Not yet due, because recent writes pushed the deadline forward; the task checks
				// again in 3 seconds.
				scheduledExecutorService.schedule(this, 3, TimeUnit.SECONDS);
			}

		}

	}

	@Override
	protected SimpleRequest encode(IRequest request, IMarshaller marshaller) {
		// Marshalling is deferred to doSimpleRequest through SimpleProtocolHelper. A request that
		// is not a SimpleRequest fails here with ClassCastException.
		return (SimpleRequest) request;
	}

	@Override
	protected byte[] doRequest(SimpleRequest message) {
		// Ordinary requests always wait for a response, for up to 20 seconds.
		return doRequest(message, true, TimeUnit.SECONDS, 20);
	}

	protected byte[] doRequest(SimpleRequest message, boolean needResult, TimeUnit unit, int time) {
		doConnect();
		return doSimpleRequest(message, needResult, unit, time);
	}

	/**
	 * Overload for protocol messages such as heartbeats that are already built and do not carry
	 * session or device ids.
	 */
	protected byte[] doRequest(SimpleMessage message, boolean needResult, TimeUnit unit, int time) {
		doConnect();
		return doSimpleRequest(message, needResult, unit, time);
	}

	/**
	 * Turns a false result from initConnection into IllegalStateException and wraps an IOException
	 * in RequestHandleExecption, so callers never proceed on an unusable connection.
	 */
	private void doConnect() {
		try {
			if (!initConnection()) {
				String errorMessage = "handle request failed!,Connection is not available yet!";
				logger.warn(errorMessage);
				throw new IllegalStateException(errorMessage);
			}
		} catch (IOException e) {
			throw new RequestHandleExecption(e);
		}
	}

	/**
	 * Session and device ids are read at send time, so an update from the previous response
	 * already applies.
	 */
	byte[] doSimpleRequest(SimpleRequest request, boolean needResult, TimeUnit unit, int time) {
		SimpleMessage message;
		try {
			String sessionId = sessionHolder.get();
			String deviceId = deviceHolder.get();
			message = SimpleProtocolHelper.createRequestMessage(request, sessionId, deviceId, this.marshaller);
		} catch (Exception e) {
			logger.error("encode message failed!request is " + request, e);
			throw new RequestHandleExecption(e);
		}
		return doSimpleRequest(message, needResult, unit, time);
	}

	/**
	 * Sends, records the write, then, when needResult is set, blocks on the parser for the
	 * response matching this message id. Without needResult it returns null right after sending.
	 */
	byte[] doSimpleRequest(SimpleMessage message, boolean needResult, TimeUnit unit, int time) {
		int messageId = message.getMessageId();
		logger.debug("send request. messageid is {} , messtype is {}.", messageId, message.getMessageType());
		byte[] encodedreqeust = message.getBytes("UTF-8");
		boolean send;
		try {
			send = send(encodedreqeust, message);
		} catch (IOException e) {
			// A socket write failure marks the client inactive, so the next request reconnects.
			inactive();
			throw new RequestHandleExecption(e);
		}
		// This happens only when the client is Killed and the message is not an active request.
		if (!send) {
			String errorMessage = "handle request failed!,Connection is not available yet!";
			logger.warn(errorMessage);
			throw new IllegalStateException(errorMessage);
		}
		// Recorded after a successful send; it moves the last write time that the heartbeat
		// measures from.
		handleWrite(encodedreqeust.length);
		byte[] response = null;
		if (needResult) {
			// The parser receives the state as read at this moment, not a live reference to the
			// field.
			response = tcpResponseParser.getResponse(messageId, unit, time, state);
			logger.debug("get response. messageid = {}", messageId);
			if (response != null) {
				handleRead(response.length + 13);
			}
		}

		return response;
	}

	private boolean send(byte[] encodedreqeust, SimpleMessage message) throws IOException {
		boolean sent;
		if (needSend(message)) {
			connection.send(encodedreqeust);
			sent = true;
		} else
			sent = false;
		return sent;
	}

	/**
	 * Returns false only in the Killed state for payloads other than ActiveRequestPayload; every
	 * other case is sent.
	 */
	private boolean needSend(SimpleMessage message) {
		boolean needed = true;
		// a killed connection only lets the active request through
		if (isKilled()) {
			IPayload payload = message.getPayload();
			if (!(payload instanceof ActiveRequestPayload)) {
				needed = false;
			}
		}
		return needed;
	}

	/**
	 * Returns true at once when the client is active. Otherwise it waits up to 20 seconds for the
	 * lock and checks the state again, then performs the handshake. A failure marks the client
	 * Killed and retries after 2 seconds by recursing, giving up with IllegalStateException after
	 * 10 consecutive failures.
	 */
	private boolean initConnection() throws IOException {
		boolean connected = true;
		if (!state.isActived()) {
			ReentrantLock lock = this.lock;
			try {
				if (!lock.tryLock(20, TimeUnit.SECONDS)) {
					String errorMessage = "Connection is not available yet!";
					logger.warn(errorMessage);
					throw new IllegalStateException(errorMessage);
				}
				try {
					// Another thread may have finished connecting while this one waited for the
					// lock.
					if (state.isActived()) {
						lock.unlock();
					} else {
						logger.debug("invoke initConnection()");
						connection.reset();
						connection.connect();
						tcpResponseParser.stop();
						tcpResponseParser.start();
						// State must leave Killed here, or needSend would block the challenge-code
						// request, which is not an active request.
						state = ClientState.Inited;
						// send ChanllengeCodeRequest
						if (config.enableChallengeCode()) {
							ChallengeCodeResponsePayload chanllengeCodeResponse = sendChallengeCodeRequest();
							handleChanllengeCodeResponse(chanllengeCodeResponse);
						}
						// send ActiveRequest
						boolean successed = sendActiveRequest();
						if (successed) {
							// The active step can succeed with no stored session, as
							// handleActiveResponse shows, and the login listener is told a login
							// is needed then.
							if (sessionHolder.get() == null || deviceHolder.get() == null) {
								loginListener.needDoLogin();
							}
							int[] heatbeatInterval = config.getHeatbeatInterval();
							if (heatbeatInterval == null) {
								heatbeatInterval = new int[] { 10, 20, 40, 60 };
							}
							// The old heartbeat stops on its next run, so one chain keeps running
							// after each reconnect.
							if (heatBeatCommand != null)
								heatBeatCommand.kill();
							heatBeatCommand = new HeatbeatCommand(heatbeatInterval);
							// execute runs the first check immediately; it then reschedules itself
							// through the same scheduler.
							scheduledExecutorService.execute(heatBeatCommand);
							state = ClientState.Actived;
							currentConnectedCount.set(0);
							lock.unlock();
						} else {
							lock.unlock();
							connected = false;
						}
					}
				} catch (SessionInvalidException e) {
					lock.unlock();
					throw e;
				} catch (Exception e) {
					lock.unlock();
					disconnect();
					if (currentConnectedCount.incrementAndGet() >= maxReconnectCount) {
						disconnect();
						currentConnectedCount.set(0);
						String msg = "reconnect count is more than max reconnect count";
						logger.warn(msg);
						throw new IllegalStateException(msg);
					} else {
						try {
							TimeUnit.SECONDS.sleep(2);
						} catch (InterruptedException e1) {
							//ignore sleep interruption
						}
						logger.warn("connect to remote failed!begin to reconnect." + "Because of " + e.getMessage());
						connected = initConnection();
					}
				}
			} catch (InterruptedException e) {
				logger.warn("InterruptedException {} ", Thread.currentThread());
				connected = false;
			}
		}
		return connected;
	}

	/**
	 * A nonzero result throws IllegalStateException; inside initConnection this counts as a failed
	 * attempt and leads to a retry.
	 */
	private void handleChanllengeCodeResponse(ChallengeCodeResponsePayload chanllengeCodeResponse) {
		int resultCode = chanllengeCodeResponse.getResultCode();
		logger.info("handle ChanllengeCode reqsponse. result code = {} , ChanllengeCode is  = {}", resultCode,
				chanllengeCodeResponse.getChallengeCode());
		if (resultCode != 0) {
			String errorMessage = "could not get chanllengeCodeResponse .Please check! ";
			logger.error(errorMessage);
			throw new IllegalStateException(errorMessage);
		}
		this.challengeCode = String.valueOf(chanllengeCodeResponse.getChallengeCode());
	}

	/**
	 * Sends the secret key, which is null when no generator is configured, and waits up to 5
	 * seconds for the response bytes.
	 */
	private ChallengeCodeResponsePayload sendChallengeCodeRequest() {
		ChallengeCodeRequestPayload payload = new ChallengeCodeRequestPayload(this.getSecretKey());
		SimpleMessage challengeCodeMessage = new SimpleMessage(MessageType.ChallengeCodeRequest.getNum(), payload);
		logger.info("send challenge Code request. messageid = {}", challengeCodeMessage.getMessageId());
		ChallengeCodeResponsePayload challengeCodeResponse = ChallengeCodeResponsePayload.create(this.doSimpleRequest(
				challengeCodeMessage, true, TimeUnit.SECONDS, 5), "UTF-8");
		logger.info("send challenge Code request successed. messageid = {},result is {}",
				challengeCodeMessage.getMessageId(), challengeCodeResponse.getResultCode());
		return challengeCodeResponse;
	}

	/**
	 * Handles three cases: a stored session is rejected, no session was sent, or the result is not
	 * right. Only a right result saves the returned device id.
	 */
	private boolean handleActiveResponse(ActiveResponsePayload activeResponse, String sessionId) {
		int resultCode = activeResponse.getResultCode();
		logger.info("handle active reqsponse. result code = {} , deviceId = {} , sessionId = {}", resultCode,
				activeResponse.getDeviceId(), sessionId);
		// A rejected stored session is cleared and reported, and SessionInvalidException makes
		// initConnection stop without retrying.
		if (resultCode == ResultCode.sessionInvalid.getCode() && sessionId != null) {
			this.clearSession();
			sessionStateListener.onSessionInvalid();
			throw new SessionInvalidException("session is invalid,invalid session is " + sessionId);
		}
		// Without a stored session, sessionInvalid counts as success and no device id is saved;
		// initConnection then calls needDoLogin.
		if (resultCode == ResultCode.sessionInvalid.getCode() && sessionId == null) {
			return true;
		}
		if (resultCode != ResultCode.right.getCode()) {
			String errorMessage = "could not register device .Please check!deviceId is "
					+ activeResponse.getDeviceId() + " , session id is " + sessionId;
			logger.error(errorMessage);
			throw new IllegalStateException(errorMessage);
		}

		// A failure to save the device id is only logged, and the activation still succeeds.
		try {
			this.deviceHolder.save(activeResponse.getDeviceId());
		} catch (IOException e) {
			logger.error("save deviceId failed.", e);
		}
		return true;
	}

	private boolean sendActiveRequest() {
		String sessionId = sessionHolder.get();
		String deviceId = deviceHolder.get();
		String secretKey = getSecretKey();
		ActiveRequestPayload activePayLoad = new ActiveRequestPayload(sessionId, deviceId, secretKey, 0);
		SimpleMessage activeMessage = new SimpleMessage(MessageType.ActiveRequest.getNum(), activePayLoad);
		logger.info("send active request. messageid = {} ,sessionid = {} , deviceId = {}",
				activeMessage.getMessageId(), sessionId, deviceId);
		ActiveResponsePayload activeResponse = ActiveResponsePayload.create(this.doSimpleRequest(activeMessage, true,
				TimeUnit.SECONDS, 5), "UTF-8");
		logger.info("send active request successed. messageid = {} ,sessionid = {} , deviceId = {} , result is {}",
				activeMessage.getMessageId(), sessionId, deviceId, activeResponse.getResultCode());
		return handleActiveResponse(activeResponse, sessionId);
	}

	/**
	 * Returns the challenge code once one has been received, otherwise the generated secret key,
	 * which may be null.
	 */
	String getEncryptKey() {
		return this.challengeCode == null ? this.getSecretKey() : this.challengeCode;
	}

	private String getSecretKey() {
		ISecretKeyGennerator keyGennerator = this.config.getSecretKeyGennerator();
		return keyGennerator == null ? null : keyGennerator.gennerate();
	}

	private void handleRead(int messageLength) {
		statistician.doRead(messageLength);
	}

	private void handleWrite(int length) {
		statistician.doWrite(length);
	}

	private boolean sessionIsInvalid(int code, String sessionId) {
		// The code is checked only when the session id is not null, because the check
		// short-circuits.
		return sessionId == null || ResultCode.loginError.equals(ResultCode.getResultCode(code));
	}

	boolean isInited() {
		return state.isInited();
	}

	boolean isActived() {
		return state.isActived();
	}

	boolean isKilled() {
		return state.isKilled();
	}

	/**
	 * Only marks the state Killed; the connection itself is reset at the start of the next
	 * initConnection.
	 */
	public void disconnect() {
		logger.warn("Connection will be disconnect.");
		state = ClientState.Killed;
	}

	public void clearSession() {
		try {
			sessionHolder.clear();
		} catch (IOException e) {
			logger.error("clear session failed!", e);
		}
	}

	/**
	 * Returning to WatingInit makes the next request run the full handshake again.
	 */
	public void inactive() {
		state = ClientState.WatingInit;
	}

	/**
	 * Forwards frame-reading parameters unchanged to the connection, so readers of this client get
	 * data from the current socket.
	 */
	public byte[] reviceData(int headLength, int lengthFieldLength, boolean isLengthJustMessageLength, boolean stripHeadAndLengthFiled, byte[] headBytes) throws IOException {
		return this.connection.reviceData(headLength, lengthFieldLength, isLengthJustMessageLength, stripHeadAndLengthFiled, headBytes);
	}
}
