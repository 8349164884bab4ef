/*
 * Calls AliService over HTTP, posting each request as a serialized SimpleMessage and reading
 * results back from the response. Encoding attaches the session and device ids held in two
 * PropertyHolders. Decoding parses the response, updates both holders from it and tells the
 * session listener of any change. Only then does it decrypt and unmarshal the result data. Any
 * failure in either direction surfaces as RequestHandleExecption.
 */
package com.alibaba.wsf.client.android.simple.http;

import com.alibaba.wsf.client.android.IAliServiceClientConfig;
import com.alibaba.wsf.client.android.IRequest;
import com.alibaba.wsf.client.android.ISecretKeyGennerator;
import com.alibaba.wsf.client.android.ISessionStateListener;
import com.alibaba.wsf.client.android.RequestHandleExecption;
import com.alibaba.wsf.client.android.http.AliServiceHttpClient;
import com.alibaba.wsf.client.android.marshaller.IMarshaller;
import com.alibaba.wsf.client.android.simple.SimpleProtocolHelper;
import com.alibaba.wsf.client.android.simple.SimpleRequest;
import com.alibaba.wsf.client.android.util.PropertyHolder;
import com.alibaba.wsf.common.IEncryptor;
import com.alibaba.wsf.common.ResponsePayload;
import com.alibaba.wsf.common.ResultCode;
import com.alibaba.wsf.common.SimpleMessage;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 超简单基于HTTP的AliService调用客户端
 * 
 */
public class AliServiceSimpleClient extends AliServiceHttpClient {

	private final PropertyHolder sessionHolder;

	private final PropertyHolder deviceHolder;

	private final ISessionStateListener sessionStateListener;

	private IEncryptor encryptor;

	public AliServiceSimpleClient(IAliServiceClientConfig config) {
		super(config);
		// Both holders are built under config.getTempWorkPath(), so the session and device ids
		// come from whatever the holders last saved.
		this.sessionHolder = new PropertyHolder(config.getTempWorkPath() + "/session", "session.http");
		this.deviceHolder = new PropertyHolder(config.getTempWorkPath() + "/device", "device");

		// A missing listener or encryptor in the config is replaced by the LAZY_ defaults, so
		// later calls need no null checks.
		this.sessionStateListener = config.getSessionStateListener() == null ? ISessionStateListener.LAZY_LISTENER
				: config.getSessionStateListener();
		this.encryptor = config.getEncryptor() == null? IEncryptor.LAZY_ENCRYPTOR: config.getEncryptor();
	}

	@Override
	protected Request encode(IRequest request, IMarshaller marshaller) {
		try {
			String sessionId = sessionHolder.get();// 先获取用户会话
			String deviceId = deviceHolder.get();// 设备标识
			// The cast requires a SimpleRequest; any other IRequest throws ClassCastException,
			// which the catch below wraps.
			SimpleMessage message = SimpleProtocolHelper.createRequestMessage((SimpleRequest) request, sessionId,
					deviceId, marshaller);
			RequestBody requestBody = RequestBody.create(
					MediaType.parse("application/octet-stream"),
					message.getBytes("UTF-8"));
			// Every request is a POST of raw bytes to the configured host, with the operation
			// named inside the message.
			return new Request.Builder().url(config.getHost())
					.post(requestBody).build();
		} catch (Exception e) {
			throw new RequestHandleExecption(e);
		}
	}

	@Override
	protected <R> R decode(Response response, Class<R> resultClass,
			IMarshaller marshaller) {
		try {
			// 连续解析2次，第一次获得ResponsePayload对象，第二次获得结果数据对象
			SimpleMessage message = SimpleMessage.create(response.body().bytes(), "UTF-8");
			ResponsePayload r = (ResponsePayload) message.getPayload();
			// 1 处理session业务
			int code = r.getResultCode();
			String sessionId = r.getSessionId();
			// The session and device ids are stored before unmarshalling, so they are kept even
			// when the result data later fails to decode.
			handleSession(code, sessionId);

			// 2 处理设备id
			String deviceId = r.getDeviceId();
			handleDevice(deviceId);
			
			// The key comes from the config's generator rather than the request, and it is null
			// when no generator is set.
			return marshaller.unmarshal(
					encryptor.decrypt(getSecretKey(), r.getResultData()), resultClass);
		} catch (IOException e) {
			throw new RequestHandleExecption(e);
		} catch (Exception e) {
			throw new RequestHandleExecption(e);
		}
	}

	private String getSecretKey() {
		ISecretKeyGennerator keyGennerator = config.getSecretKeyGennerator();
		// The generator is called again for every response decoded.
		return keyGennerator == null ? null : keyGennerator.gennerate();
	}

	private void handleDevice(String deviceId) throws IOException {
		System.err.println("deviceId id: " + deviceId);
		// Whatever id the response carries is saved, so the next encode sends it back.
		deviceHolder.save(deviceId);
	}
	

	private void handleSession(int code, String sessionId) throws IOException {
		System.err.println("code: " + code + ", session id present: " + (sessionId != null));
		// An invalid session clears the stored id and fires onSessionInvalid.
		if (sessionIsInvalid(code, sessionId)) {
			sessionHolder.clear();
			sessionStateListener.onSessionInvalid();
		} else {
			// onSessionEffective fires only when save returns true.
			if (sessionHolder.save(sessionId)) {
				sessionStateListener.onSessionEffective();
			}
		}
	}

	private boolean sessionIsInvalid(int code, String sessionId) {
		// The session counts as invalid if the id is missing or the code maps to
		// ResultCode.loginError; a valid id with any other code keeps it.
		return sessionId == null || ResultCode.loginError.equals(ResultCode.getResultCode(code));
	}
}
