/* Stand-in for the gateway client library's settings; the stand-in signs nothing, so the key indexes are only kept. */
package mtopsdk.mtop.intf;

public class MtopSetting {
    static int onlineAppKeyIndex;
    static int dailyAppKeyIndex;

    public static void setAppKeyIndex(int onlineAppKeyIndex, int dailyAppKeyIndex) {
        MtopSetting.onlineAppKeyIndex = onlineAppKeyIndex;
        MtopSetting.dailyAppKeyIndex = dailyAppKeyIndex;
    }
}
