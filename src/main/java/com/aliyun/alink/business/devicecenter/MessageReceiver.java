/*
 * Acts as a UDP client for devices on a phone-hotspot subnet. It sends JSON command strings
 * (getDeviceInfo, getWifiList, switchAp) to port 65128 and hands received datagrams to a callback.
 * initSocket lazily creates one DatagramSocket bound to an ephemeral local port, and
 * discoverDevices, sendData and startReceive all share it, so replies to commands arrive on the
 * port the receiver reads. discoverDevices repeats until its thread is interrupted and
 * startReceive blocks indefinitely, so each needs its own thread; stopReceive closes the socket,
 * which makes a blocked receive fail and startReceive return.
 */
package com.aliyun.alink.business.devicecenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.WifiManagerUtil;
import com.aliyun.alink.linksdk.tools.ALog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageReceiver {
    private final String getDeviceInfoCmd = "{\"method\":\"getDeviceInfo\"}";
    // default ip and port（手机热点网段广播 192.168.43.255），可由系统属性 alink.dc.phoneap.host 改设
    private String host = System.getProperty("alink.dc.phoneap.host", "192.168.43.255");
    /**
     * Public and not final; checkConfig only accepts values from 0 to 65535.
     */
    public int port = 65128;


    public MessageReceiver() {
    }

    /**
     * Validates at once, so an empty host throws from the constructor.
     */
    public MessageReceiver(String host) throws RuntimeException {
        this.host = host;
        checkConfig();
    }

    /**
     * Either returns true or throws, so callers testing its result always proceed.
     */
    private boolean checkConfig() {
        if (TextUtils.isEmpty(host)) {
            throw new RuntimeException("PhoneAPUDPExecutor,host empty");
        }
        if (port < 0 || port > 65535) {
            throw new RuntimeException("PhoneAPUDPExecutor,port error");
        }
        return true;
    }

    private DatagramSocket socket = null;
    private InetAddress hostAddress = null;
    private DatagramPacket packet = null;

    /**
     * Synchronized so that concurrent first callers on different threads create only one socket.
     * Reuse-address is set before bind because it only takes effect then. bind(null) picks any
     * free local port on the wildcard address, and the 6000 ms timeout makes receive wake
     * periodically.
     */
    private synchronized void initSocket() {
        if (socket == null) {
            ALog.d("PhoneAPUDPExecutor", "initSocket(),1");
            if (checkConfig()) {
                try {
                    socket = new DatagramSocket(null);
                    socket.setReuseAddress(true);
                    socket.bind(null);
                    socket.setSoTimeout(6000);
                    ALog.d("PhoneAPUDPExecutor", "initSocket(),init done");
                } catch (Exception e) {
                    ALog.d("PhoneAPUDPExecutor", "initSocket(),error" + e);
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Clears the fields so the next send or receive builds a fresh socket.
     */
    public void stopReceive() {
        if (socket != null && !socket.isClosed()) {
            socket.close();
        }
        socket = null;
        hostAddress = null;
        packet = null;
    }

    public void discoverDevices() {
        ALog.d("PhoneAPUDPExecutor", "getDevicesInfo");
        if (socket == null) {
            initSocket();
        }
        try {
            // Prefers the broadcast address of the current Wi-Fi subnet and falls back to the
            // configured host only when none is found.
            InetAddress inetAddr = WifiManagerUtil.getBroadcast(WifiManagerUtil.getIpAddress());
            if (inetAddr != null) {
                ALog.d("PhoneAPUDPExecutor", "getDevicesInfo(), inetAddr = " + inetAddr);
                hostAddress = inetAddr;
            } else {
                ALog.d("PhoneAPUDPExecutor", "getDevicesInfo(),default host = " + this.host);
                hostAddress = InetAddress.getByName(this.host);
            }

            // The same packet is resent every 2000 ms; a failed send is logged and the loop keeps
            // going.
            byte[] b = getDeviceInfoCmd.getBytes("UTF-8");
            packet = new DatagramPacket(b, b.length, hostAddress, port);
            while (true) {
                try {
                    socket.send(packet);
                    ALog.d("PhoneAPUDPExecutor", " getDevicesInfo send 1 time");
                } catch (Exception e) {
                    ALog.d("PhoneAPUDPExecutor", "getDevicesInfo(), send error, e" + e.toString());
                }
                // An interrupt makes this sleep throw InterruptedException, which reaches the
                // outer catch; that is the only way this loop ends.
                Thread.sleep(2000L);
            }
        } catch (Exception e) {
            ALog.d("PhoneAPUDPExecutor", "getDevicesInfo(),error,"
                    + e);
            return;
        }

    }

    private final String getWifiListCmd = "{\"method\":\"getWifiList\", \"id\":\"_id_\"}";
    private AtomicInteger requestId = null;

    /**
     * IDs start at 1 and rise by one per request and replace the _id_ placeholder, so the first
     * call sends "id":"1".
     */
    public void requestWifiList() {
        ALog.d("PhoneAPUDPExecutor", "getWiFiList");
        if (requestId == null) {
            requestId = new AtomicInteger();
        }

        sendData(getWifiListCmd.replace("_id_", "" + requestId.incrementAndGet()));
    }

    /**
     * Gives the latest id sent, or 0 before any request, so a reply can be matched to the most
     * recent request.
     */
    public int getWifiListRequestId() {
        return requestId == null ? 0 : requestId.get();
    }

    private final String switchApCmd = "{\"method\":\"switchAp\", \"ssid\":\"_ssid_\", \"passwd\":\"_passwd_\", \"encrypted\":\"_encrypted_\"}";

    // encrypted "1" or "2" selects how the password is encrypted; if that fails nothing is sent. Any other
    // value sends it as "0" in plain text
    public void switchAp(String ssid, String pwd, String encrypted) {
        ALog.d("PhoneAPUDPExecutor", "switchSSID，ssid = "
                + ssid + ", encrypted =" + encrypted);
        // Stays empty when encrypted is neither "1" nor "2", including null.
        String pwdTmp = "";
        try {
            if ("1".equals(encrypted)) {
                pwdTmp = AlinkAesHelper.encryptPwdType1(pwd);
            }
            else if ("2".equals(encrypted)) {
                pwdTmp = AlinkAesHelper.encryptPwdType2(pwd);
            }
        } catch (Exception e) {
            ALog.d("PhoneAPUDPExecutor", "AlinkAESHelper.encryptPWD error, e="
                    + e);
            return;
        }
        // An empty encryption result is handled like the plain-text case: the original password is
        // sent and encrypted becomes "0".
        if (TextUtils.isEmpty(pwdTmp)) {
            encrypted = "0";
        } else {
            pwd = pwdTmp;
        }

        // escapeJson stops quotes or backslashes in the SSID or password from breaking the JSON
        // template.
        String tmp = switchApCmd.replace("_ssid_", escapeJson(ssid)).replace("_passwd_",
                escapeJson(pwd));
        if (!TextUtils.isEmpty(encrypted)) {
            tmp = tmp.replace("_encrypted_", encrypted);
        } else {
            tmp = tmp.replace("_encrypted_", "0");
        }

        sendData(tmp);
    }

    /**
     * fastjson turns a string into a quoted, escaped literal, and removing the first and last
     * characters leaves only the escaped content. For example, a"b becomes "a\"b" and then a\"b.
     * Null is treated as empty.
     */
    private static String escapeJson(String s) {
        String quoted = JSON.toJSONString(s == null ? "" : s);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Always sends to the configured host, not to the broadcast address that discoverDevices may
     * pick, and resolves it again on each call. The 100 ms pause spaces out consecutive commands.
     * A failure is logged and the command is dropped with no retry.
     */
    private void sendData(String data) {
        ALog.d("PhoneAPUDPExecutor", "sendData, data=" + data);
        if (socket == null) {
            initSocket();
        }

        try {
            hostAddress = InetAddress.getByName(this.host);
            byte[] b = data.getBytes("UTF-8");
            packet = new DatagramPacket(b, b.length, hostAddress, port);
            socket.send(packet);
            Thread.sleep(100L);
        } catch (Exception e) {
            ALog.d("PhoneAPUDPExecutor", "sendData(),error,"
                    + e);
        }
    }

    /**
     * Blocks the calling thread; with a null callback it returns at once without creating a
     * socket.
     */
    public void startReceive(MessageCallback callback) throws RuntimeException {
        ALog.d("PhoneAPUDPExecutor", "recvData()");
        if (callback == null) {
            return;
        }
        if (socket == null) {
            initSocket();
        }
        while (true) {
            try {
                // A new 20480-byte buffer is used per datagram; DatagramSocket drops any bytes of
                // a longer datagram beyond the buffer.
                byte buffer[] = new byte[20480];
                DatagramPacket packet = new DatagramPacket(buffer,
                        buffer.length);
                try {
                    ALog.d("PhoneAPUDPExecutor", "recvData(),recv...");
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    ALog.d("PhoneAPUDPExecutor",
                            "recvData(), SocketTimeoutException continue");
                    continue;
                } catch (Exception e) {
                    ALog.d("PhoneAPUDPExecutor", "recvData(),recv empty,"
                            + e);
                    return;
                }
                // Decoded with the platform default charset, while outgoing commands are encoded
                // as UTF-8.
                String recv = new String(packet.getData(), packet.getOffset(),
                        packet.getLength());
                if (!TextUtils.isEmpty(recv)) {
                    ALog.d("PhoneAPUDPExecutor", "recvData(),recv=" + recv);
                    callback.onDataReceived(recv);
                }
            } catch (Exception e) {
                ALog.d("PhoneAPUDPExecutor", "recvData(),error," + e);
            }
        }
    }

    public interface MessageCallback {
        void onDataReceived(String data);
    }
}
