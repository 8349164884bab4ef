/*
 * Stand-in for the gateway client library's request builder. asyncRequest sends the request on a
 * worker thread: "<gateway>?api=..&v=.." with the JSON data as form field "data" (in the query for
 * GET, in the body for POST) and the registered session in headers x-sid / x-uid, then hands the
 * reply to the finish listener: the body bytes, the HTTP status and the first "ret" entry of the
 * JSON body ("CODE::message"). No connection, or a broken exchange, gives NETWORK_ERROR; no
 * network on the device gives NO_NETWORK without sending.
 */
package mtopsdk.mtop.intf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopListener;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopBuilder {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    final Mtop mtop;
    final MtopRequest request;
    final String ttid;
    final List<MtopListener> listeners = new ArrayList<>();
    MethodEnum method = MethodEnum.GET;
    Object userData;

    MtopBuilder(Mtop mtop, MtopRequest request, String ttid) {
        this.mtop = mtop;
        this.request = request;
        this.ttid = ttid;
    }

    public MtopBuilder addListener(MtopListener listener) {
        listeners.add(listener);
        return this;
    }

    public MtopBuilder reqMethod(MethodEnum method) {
        this.method = method;
        return this;
    }

    public void asyncRequest() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                MtopResponse response = syncRequest();
                MtopFinishEvent event = new MtopFinishEvent(response);
                for (MtopListener l : listeners) {
                    if (l instanceof MtopCallback.MtopFinishListener) {
                        ((MtopCallback.MtopFinishListener) l).onFinished(event, userData);
                    }
                }
            }
        });
    }

    MtopResponse syncRequest() {
        String api = request.getApiName();
        String v = request.getVersion();
        if (!isNetworkAvailable(mtop.context)) {
            return new MtopResponse(api, v, MtopResponse.NO_NETWORK, "no network");
        }
        HttpURLConnection conn = null;
        try {
            String form = "data=" + URLEncoder.encode(request.getData() == null ? "{}" : request.getData(), "UTF-8");
            String url = Mtop.gateway() + "?api=" + URLEncoder.encode(api, "UTF-8") + "&v=" + URLEncoder.encode(v, "UTF-8");
            if (method == MethodEnum.GET) {
                url += "&" + form;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method.name());
            if (ttid != null) {
                conn.setRequestProperty("x-ttid", ttid);
            }
            // No request signature is computed: only ttid, the ecode flag and the session go in
            // headers, unlike the vendor library, which signs each request.
            conn.setRequestProperty("x-need-ecode", String.valueOf(request.isNeedEcode()));
            if (mtop.sid != null && mtop.uid != null) {
                conn.setRequestProperty("x-sid", mtop.sid);
                conn.setRequestProperty("x-uid", mtop.uid);
            }
            if (method == MethodEnum.POST) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] body = in == null ? new byte[0] : readAll(in);

            String retCode = null;
            String retMsg = null;
            try {
                JSONArray ret = new JSONObject(new String(body, "UTF-8")).optJSONArray("ret");
                if (ret != null && ret.length() > 0) {
                    String[] parts = ret.getString(0).split("::", 2);
                    retCode = parts[0];
                    retMsg = parts.length > 1 ? parts[1] : null;
                }
            } catch (Exception e) {
                retMsg = "bad reply";
            }
            MtopResponse response = new MtopResponse(api, v, retCode, retMsg);
            response.setResponseCode(status);
            response.setBytedata(body);
            return response;
        } catch (IOException e) {
            return new MtopResponse(api, v, MtopResponse.NETWORK_ERROR, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return cm == null || (info != null && info.isConnected());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
