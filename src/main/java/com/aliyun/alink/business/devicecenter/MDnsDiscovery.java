/*
 * Finds Alink devices on the local network over mDNS using JmDNS. The constructor resolves the
 * current Wi-Fi address once and prepares a multicast lock. startDiscovery takes the lock, creates
 * a JmDNS bound to that address, and registers one listener for two service types. When a service
 * appears, that listener waits 200 ms and asks JmDNS to resolve it. The resolved event has its TXT
 * bytes parsed into a map and is handed to the callback with its first address and port.
 * stopDiscovery undoes these steps. The discovering flag keeps start and stop from running twice.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;

/**
 * 通过mDNS发现局域网内的Alink设备
 */
public class MDnsDiscovery {

    /**
     * A single instance is added for both service types in startDiscovery and removed with the
     * same reference in stopDiscovery.
     */
    private ServiceEventHandler       serviceListener = null;
    private ServiceTypeHandler        typeListener    = null;

    private JmDNS                     jmdns           = null;
    private WifiManager.MulticastLock multicastLock;


    /**
     * Set only in the constructor. It is null when the Wi-Fi address string is empty or cannot be
     * resolved, and startDiscovery then binds to the system-property host instead.
     */
    private InetAddress bindAddress;

    /**
     * May be null or replaced at any time. Each resolved event reads the current value, and when
     * it is null the result is only logged.
     */
    private MDnsResultCallback callback = null;

    private WifiManager wifiManager;

    private boolean discovering = false;

    /**
     * The Wi-Fi address is read only here, so the bind address reflects the connection at
     * construction time.
     */
    public MDnsDiscovery(Context context) {
        serviceListener = new ServiceEventHandler();
        typeListener = new ServiceTypeHandler();

        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        String ip = getWifiIp(wifiManager);
        try {
            if (!TextUtils.isEmpty(ip)) {
                bindAddress = InetAddress.getByName(ip);
            }
        } catch (Exception e) {
            ALog.e("AlinkDCLocalMDNSExecutor", "init,get bindingAddress error", e);
            bindAddress = null;
        }
        multicastLock = wifiManager.createMulticastLock("Alink");
        // Reference counted, so each acquire needs a matching release. stopDiscovery releases
        // only once, and only when held.
        multicastLock.setReferenceCounted(true);
    }

    public void setCallback(MDnsResultCallback callback) {
        this.callback = callback;
    }

    /**
     * The order is lock, then create, then listeners. A second call while discovering returns
     * before acquiring the lock again, so the reference count stays at one.
     */
    public void startDiscovery() {
        ALog.d("AlinkDCLocalMDNSExecutor", "startDiscovery(),call");

        if (discovering) {
            return;
        }

        ALog.d("AlinkDCLocalMDNSExecutor", "startDiscovery,exe");

        /* Lock multicast socket */
        if (multicastLock != null) {
            multicastLock.acquire();
        }


        try {
            if (bindAddress != null) {
                jmdns = JmDNS.create(bindAddress);
            } else {
                // 没有WIFI地址时绑定系统属性 alink.dc.mdns.host 设置的地址，默认本机
                jmdns = JmDNS.create(InetAddress.getByName(System.getProperty("alink.dc.mdns.host", "127.0.0.1")));
            }

            // The info type over TCP and the auth type over UDP both feed the same handler, so the
            // callback receives the service type to tell them apart.
            jmdns.addServiceListener("_alinkdevice-info._tcp.local.", serviceListener);
            jmdns.addServiceListener("_alinkdevice-auth._udp.local.", serviceListener);

            // The type listener only logs what it sees.
            jmdns.addServiceTypeListener(typeListener);
        } catch (IOException e) {
            ALog.e("AlinkDCLocalMDNSExecutor", "startDiscovery() fail,", e);
            e.printStackTrace();
        } catch (Exception e) {
            ALog.e("AlinkDCLocalMDNSExecutor", "startDiscovery() fail,", e);
            e.printStackTrace();
        } finally {
            // discovering is set only when create succeeded. After a failed create the lock is
            // released here, since stopDiscovery returns early without releasing it.
            if (jmdns != null) {
                discovering = true;
                ALog.d("AlinkDCLocalMDNSExecutor", "startDiscovery(),is discovring");
            } else if (multicastLock != null && multicastLock.isHeld()) {
                multicastLock.release();
            }
        }

    }

    /**
     * Listeners are removed first, then the lock is released, then JmDNS is closed. An exception
     * in any step is logged and skips the steps after it.
     */
    public void stopDiscovery() {
        ALog.d("AlinkDCLocalMDNSExecutor", "stopDiscovery(),call");
        if (!discovering) {
            return;
        }
        if (jmdns != null) {
            ALog.d("AlinkDCLocalMDNSExecutor", "stopDiscovery(),exe");
            try {
                jmdns.removeServiceListener("_alinkdevice-info._tcp.local.", serviceListener);
                jmdns.removeServiceListener("_alinkdevice-auth._udp.local.", serviceListener);
                ALog.d("AlinkDCLocalMDNSExecutor", "stopDiscovery(),remove services");

                discovering = false;

                if (multicastLock != null && multicastLock.isHeld()) {
                    multicastLock.release();
                }
                ALog.d("AlinkDCLocalMDNSExecutor", "stopDiscovery(),multicastLock release");

                jmdns.close();
                ALog.d("AlinkDCLocalMDNSExecutor", "stopDiscovery(),jmdns closed");
            } catch (Exception e) {
                e.printStackTrace();
                ALog.d("AlinkDCLocalMDNSExecutor", "stopDiscovery(),jmdns close fail");
            }


        }
    }

    class ServiceEventHandler implements ServiceListener {
        @Override
        public void serviceAdded(ServiceEvent event) {
            ALog.e("AlinkDCLocalMDNSExecutor", "serviceAdded,type=" + event.getType() + ",name=" + event.getName());

            try {
                // 请求服务信息前等待200ms
                Thread.sleep(200);
            } catch (Exception e) {
                ALog.e("AlinkDCLocalMDNSExecutor", "serviceAdded,sleep error");
            }

            jmdns.requestServiceInfo(event.getType(), event.getName(), true);
        }

        @Override
        public void serviceRemoved(ServiceEvent event) {
            ALog.e("AlinkDCLocalMDNSExecutor", "lost,type=" + event.getType());
        }

        @Override
        public void serviceResolved(ServiceEvent event) {
            String txtRecord = null;
            try {
                // This string is used only for the log line. If decoding fails it stays null.
                txtRecord = new String(event.getInfo().getTextBytes(), "UTF-8");
            } catch (Exception e) {

            }
            ALog.e("AlinkDCLocalMDNSExecutor", "serviceResolved,type=" + event.getType() + ", name=" + event.getName() + ", txtRecord = " + txtRecord);

            // An empty TXT record yields a null map, which is passed to the callback unchanged.
            Map textRecords = parseTxtRecord(event.getInfo().getTextBytes());

            InetAddress[] addresses = event.getInfo().getInetAddresses();
            String host = null;
            // Only the first address is reported. When the service has none, host stays null.
            if (addresses != null && addresses.length > 0) {
                host = addresses[0].getHostAddress();
            }
            ALog.d("AlinkDCLocalMDNSExecutor", "serviceResolved(),name=" + event.getName() + ", ip=" + host + ",port=" + event.getInfo().getPort());

            if (callback != null) {
                callback.onDeviceFound(event.getType(),
                        event.getName(), host, event.getInfo().getPort(), textRecords);
            }
        }

        /**
         * Reads length-prefixed entries. For example, bytes {3,'a','=','1'} give length 3; since
         * 0+3 is less than 4 the entry is read, "a=1" is stored as a→1, and pos moves to 4, which
         * ends the loop.
         */
        private Map parseTxtRecord(byte[] data) {
            if (data.length > 0) {
                Map keyValues = new HashMap();
                int pos = 0;
                while (pos < data.length) {
                    int entryLen = data[pos];
                    //a length byte of zero means all that follows is padding to fill the rdata length
                    //所以遇到0就结束就行
                    if (entryLen < 0) {
                        // For example, a length byte 0xC8 is read as -56 and becomes 200.
                        entryLen += 256; //bytes are from -128->0 and 0->127
                    }
                    if (entryLen == 0) {
                        break;
                    }
                    // Stops when the entry's last byte, at pos+entryLen, would lie past the end.
                    // The entries read so far are still returned.
                    if (pos + entryLen >= data.length) {
                        break;
                    }

                    pos++; //skip length byte

                    String kvString = null;
                    try {
                        kvString = new String(data, pos, entryLen, "UTF-8");
                        // Entries that do not split into exactly two parts are skipped, such as
                        // "flag", "a=" or "a=b=c".
                        if (kvString.contains("=") && kvString.split("=").length == 2) {
                            keyValues.put(kvString.split("=")[0], kvString.split("=")[1]);
                        }

                    } catch (Exception e) {
                        ALog.e("AlinkDCLocalMDNSExecutor", "parseTxtRecord,error", e);
                    }
                    pos += entryLen;
                }
                return keyValues;
            }

            return null;
        }
    }

    /**
     * Both methods only log; discovery results come through ServiceEventHandler alone.
     */
    class ServiceTypeHandler implements ServiceTypeListener {

        @Override
        public void serviceTypeAdded(ServiceEvent event) {
            ALog.d("AlinkDCLocalMDNSExecutor", "serviceTypeAdded,type=" + event.getType());
        }

        @Override
        public void subTypeForServiceTypeAdded(ServiceEvent event) {
            ALog.d("AlinkDCLocalMDNSExecutor", "subTypeForServiceTypeAdded,type=" + event.getType());
        }

    }


    /**
     * 获取当前WiFi的IP地址
     *
     * @param wifiManager
     * @return
     */
    private String getWifiIp(WifiManager wifiManager) {
        // With no address the value is 0. BigInteger gives a one-byte array for 0, which
        // getByAddress rejects, so the result is null and the constructor leaves bindAddress null.
        String IP = "";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        IP = intToIp(ipAddress);
        return IP;
    }

    private String intToIp(int i) {
        int intVal = i;
        if(ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            intVal = Integer.reverseBytes(i);
        }

        byte[] buf = BigInteger.valueOf(intVal).toByteArray();
        String addressStr = null;
        try {
            InetAddress inetAddress = InetAddress.getByAddress(buf);
            addressStr = inetAddress.getHostAddress();

        } catch (UnknownHostException e) {
            ALog.e("WIFIIP", "Unable to get host address.");
        }

        return addressStr;
    }
}
