/*
 * Stand-in for the gateway client library's reply: the HTTP body, the API and version, and the
 * first ret entry split into code and message ("CODE::message"). Transport failures carry one of
 * the stand-in's own codes below instead of a gateway ret.
 */
package mtopsdk.mtop.domain;

public class MtopResponse {
    public static final String SUCCESS = "SUCCESS";
    /** the gateway could not be reached or the exchange broke off */
    public static final String NETWORK_ERROR = "NETWORK_ERROR";
    /** the device has no network connection; nothing was sent */
    public static final String NO_NETWORK = "NO_NETWORK";
    /** the gateway rejected the session (sid/uid) */
    public static final String SESSION_INVALID = "SESSION_INVALID";
    /** the gateway rejected the request signature */
    public static final String ILLEGAL_SIGN = "ILLEGAL_SIGN";

    private String api;
    private String v;
    private String retCode;
    private String retMsg;
    private int responseCode;
    private byte[] bytedata;

    public MtopResponse(String api, String v, String retCode, String retMsg) {
        this.api = api;
        this.v = v;
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    public String getApi() {
        return api;
    }

    public String getV() {
        return v;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public byte[] getBytedata() {
        return bytedata;
    }

    public void setBytedata(byte[] bytedata) {
        this.bytedata = bytedata;
    }

    public boolean isApiSuccess() {
        return responseCode == 200 && SUCCESS.equals(retCode);
    }

    public boolean isIllegelSign() {
        return ILLEGAL_SIGN.equals(retCode);
    }

    public boolean is41XResult() {
        return responseCode >= 410 && responseCode < 420;
    }

    public boolean isNetworkError() {
        return NETWORK_ERROR.equals(retCode);
    }

    public boolean isNoNetwork() {
        return NO_NETWORK.equals(retCode);
    }

    public boolean isSessionInvalid() {
        return SESSION_INVALID.equals(retCode);
    }
}
