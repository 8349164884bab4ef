/* Stand-in for the gateway client library's request: API name, version, flags and the JSON data. */
package mtopsdk.mtop.domain;

public class MtopRequest {
    private String apiName;
    private String version;
    private boolean needEcode;
    private boolean needSession;
    private String data = "{}";

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isNeedEcode() {
        return needEcode;
    }

    public void setNeedEcode(boolean needEcode) {
        this.needEcode = needEcode;
    }

    public void setNeedSession(boolean needSession) {
        this.needSession = needSession;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MtopRequest [apiName=" + apiName + ", version=" + version + ", needEcode=" + needEcode
                + ", needSession=" + needSession + ", data=" + data + "]";
    }
}
