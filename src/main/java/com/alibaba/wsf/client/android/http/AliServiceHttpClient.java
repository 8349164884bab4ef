/*
 * The HTTP transport for AbstractAliServiceClient, built on OkHttp. encode turns an HttpRequest
 * into an OkHttp Request, doRequest executes it synchronously, and decode unmarshals the Response.
 * A session id travels in the "sessionId" header. It is stored through a PropertyHolder under the
 * configured temp work path, sent on every request and refreshed from every response. The session
 * listener is told when the session becomes invalid or is saved.
 */
package com.alibaba.wsf.client.android.http;

import com.alibaba.wsf.client.android.AbstractAliServiceClient;
import com.alibaba.wsf.client.android.IAliServiceClientConfig;
import com.alibaba.wsf.client.android.IRequest;
import com.alibaba.wsf.client.android.ISessionStateListener;
import com.alibaba.wsf.client.android.RequestHandleExecption;
import com.alibaba.wsf.client.android.marshaller.IMarshaller;
import com.alibaba.wsf.client.android.util.PropertyHolder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class AliServiceHttpClient extends AbstractAliServiceClient<Request, Response> {

    private OkHttpClient httpClient;

    private static final String SESSION_KEY = "sessionId";

    private PropertyHolder sessionHolder;

    private ISessionStateListener sessionStateListener;

    public AliServiceHttpClient(IAliServiceClientConfig config) {
        super(config);
        init();
    }

    private void init() {
        this.httpClient = new OkHttpClient();
        this.sessionHolder = new PropertyHolder(config.getTempWorkPath() + "/session", "session.http");
        // Falls back to the no-op listener so that later calls never need a null check.
        this.sessionStateListener = config.getSessionStateListener() != null ? config.getSessionStateListener()
                : ISessionStateListener.LAZY_LISTENER;
    }

    @Override
    protected <R> R decode(Response response, Class<R> resultClass, IMarshaller marshaller) {
        try {
            String session = response.header(SESSION_KEY);
            // A response is treated as an expired session if it has status 401 or lacks the
            // session header. The stored id is then cleared before the body is unmarshalled.
            if (sessionIsInvalid(response.code(), session)) {
                sessionHolder.clear();
                sessionStateListener.onSessionInvalid();
            } else {
                // The listener is notified only when save reports true.
                if (sessionHolder.save(session)) {
                    sessionStateListener.onSessionEffective();
                }
            }
            // Reads the whole body into memory before unmarshalling it to the requested class. Any
            // failure is wrapped in RequestHandleExecption.
            return marshaller.unmarshal(response.body().bytes(), resultClass);
        } catch (IOException e) {
            throw new RequestHandleExecption(e);
        } catch (Exception e) {
            throw new RequestHandleExecption(e);
        }
    }

    private boolean sessionIsInvalid(int code, String session) {
        return session == null || code == 401;
    }

    @Override
    protected Request encode(IRequest request, IMarshaller marshaller) {
        // Any other IRequest type fails here with a ClassCastException.
        HttpRequest httpRequest = (HttpRequest) request;
        RequestBody requestBody = null;
        try {
            Object requestObj = httpRequest.getBody();
            if (requestObj != null) {
                byte[] data = marshaller.marshal(requestObj);
                // The media type comes from the Content-Type header that HttpRequestBuilder.body
                // sets. A request without a body is sent with a null body.
                requestBody = RequestBody.create(MediaType.parse(httpRequest.getHead("Content-Type")), data);
            }
            // The path is appended after a single slash; it already carries the query, if any.
            return new Request.Builder()
                    .url(config.getHost() + "/" + httpRequest.getPath())
                    .addHeader(SESSION_KEY, sessionHolder.get()).method(httpRequest.getMethod(), requestBody)
                    .build();
        } catch (IOException e) {
            throw new RequestHandleExecption(e);
        }
    }

    @Override
    protected Response doRequest(Request encodedreqeust) {
        try {
            Response resp = httpClient.newCall(encodedreqeust).execute();
            // Any non-2xx status ends here, so decode only ever receives successful responses. A
            // 401 also clears the stored session, and the body is closed to release the connection
            // before the status code is thrown as the message.
            if (!resp.isSuccessful()) {
                System.err.println("error, code: " + resp.code());
                if (resp.code() == 401) {
                    sessionHolder.clear();
                    sessionStateListener.onSessionInvalid();
                }
                resp.body().close();
                throw new RequestHandleExecption(String.valueOf(resp.code()));
            }
            return resp;
        } catch (IOException e) {
            throw new RequestHandleExecption(e);
        }
    }

}
