/*
 * Helpers shared by the Robolectric tests in this package. They reach the application context and
 * its WifiManager, and give the shadowed Wi-Fi a connection to a named network at the loopback
 * address. They also poll a condition while moving the main looper's clock forward, so messages
 * that worker threads post there get run.
 */
package com.aliyun.alink.business.devicecenter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The phone's side of the tests: its Wi-Fi state and waiting while worker threads post to the main looper. */
public final class DcTestSupport {
    private DcTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static WifiManager wifi() {
        return (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
    }

    // 手机连上名为ssid的WIFI，地址为本机
    public static void connectPhone(String ssid) throws Exception {
        // The WifiInfo is built through its shadow so SSID, BSSID and address can be set;
        // setConnectionInfo then makes getConnectionInfo return it. Tests check for this fixed
        // BSSID as the one a device receives for the home network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi()).setConnectionInfo(info);
    }

    /**
     * Each round runs main-looper tasks due within the next 20 ms of looper time, checks the
     * condition, then sleeps 20 ms of wall time so worker threads can progress. After the deadline
     * the looper is drained once more and the condition is checked a last time, so false means it
     * still failed after that final idle.
     */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // 主线程消息多为延迟10ms发送，让主线程时钟随之前进
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }
}
