/*
 * Sends Wi-Fi credentials to devices as UDP traffic from one process-wide instance. startProvision
 * starts receiving through ProvisionController and spawns a ProvisionSendTask. That task calls
 * buildAndSendPacket to encode the SSID and password into sendBuffer and hand it to
 * ProvisionPacketHolder, then starts the sender thread and flips the timing mode. The mode fields
 * and the running flags are plain fields shared by these threads, and sendPacket rereads sendGap
 * after every send, so a mode change applies from the next packet. stopProvision clears running
 * and interrupts the prepare and send threads that were started.
 */
package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.linksdk.tools.ALog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class BroadcastProvision {
    private static BroadcastProvision instance = null;
    private final int sendSize = 1248;
    private final int recvSize = 1248;
    final int maxSize = 1248;
    final int port = 50000;
    // 广播地址 255.255.255.255，可由系统属性 alink.dc.broadcast.host 改设
    final String broadcastAddress = System.getProperty("alink.dc.broadcast.host", "255.255.255.255");
    static final int MODE_FIRST = 0;
    static final int MODE_SECOND = 1;
    static final int MODE_PAUSE = 2;
    private int mode;
    private long fastDelayMs = 10000; //MODE_FIRST, MODE_SECOND
    private long slowDelayMs = 10000; //MODE_PAUSE
    private long gapMs = 40;
    private long burstGapMs = 20;//MODE_SECOND
    private long pauseMs = 100; //MODE_PAUSE
    private long cycleLength = 200;
    private long idleLength = 0;
    long cycleDelay;
    long sendDelay;
    private long sendGap;
    boolean running = false;
    boolean sendRunning = false;
    boolean prepareRunning = false;
    boolean fake = false;
    InetAddress targetAddress = null;
    private DatagramPacket packet = null;
    DatagramSocket socket;
    /**
     * Holds the encoded frame in 128 bytes; a longer frame throws inside buildAndSendPacket, whose
     * catch only prints the trace, so nothing reaches ProvisionPacketHolder.
     */
    byte[] sendBuffer = new byte[128];
    private byte[] dataBuffer = new byte[1500];
    int basePort;
    int sequence = 0;
    /**
     * Set by encodeBytes and read by buildFlag, so the SSID must be encoded before its flag byte
     * is built.
     */
    private boolean encoded = false;
    private Thread prepareThread = null;
    private Thread sendThread = null;

    /**
     * Package-level bridges that let the task classes reach the private setMode and sendPacket.
     */
    static void setModeFor(BroadcastProvision provision, int m) {
        provision.setMode(m);
    }

    static void sendPacketFor(BroadcastProvision provision, int length) throws InterruptedException {
        provision.sendPacket(length);
    }

    /**
     * Creates the single instance on the first call and returns that same one afterwards.
     */
    public static BroadcastProvision getInstance() {
        if (instance == null) {
            instance = new BroadcastProvision();
        }
        return instance;
    }

    private BroadcastProvision() {
    }


    public void setFake(boolean b) {
        fake = b;
    }

    /**
     * The started flags guard the interrupts, so a thread field that was never assigned is not
     * touched; clearing running lets ProvisionSendTask's loop end after its current sleeps.
     */
    public void stopProvision() {
        ALog.d("AlinkDC_AlinkBroadcastProvision", "stopProvison()");
        running = false;
        if (prepareRunning) {
            prepareThread.interrupt();
        }
        if (sendRunning) {
            sendThread.interrupt();
        }
    }

    public void startProvision(Context context, String ssid, String pass) {
        // A repeated call while running is ignored; the send and prepare flags are reset so
        // startSending and prepareProvision can launch fresh threads.
        if (!running) {
            ALog.d("AlinkDC_AlinkBroadcastProvision", "startProvison(),fake=" + fake);
            running = true;
            sendRunning = false;
            prepareRunning = false;
            ProvisionController.getInstance().startReceiving(context);
            Thread sendPackets = new Thread(new ProvisionSendTask(this, ssid, pass));
            sendPackets.start();
        }
    }

    public void prepareProvision() {
        if (!prepareRunning) {
            // prepareProvision(),ing
            ALog.d("AlinkDC_AlinkBroadcastProvision", "prepareProvision(),ing");
            prepareRunning = true;
            prepareThread = new Thread(new PrepareProvisionTask(this));
            prepareThread.start();
        }
    }

    // Layout: total length, flags, field lengths, fields, then a 14-bit checksum
    final void buildAndSendPacket(String ssid, String pass) {
        // This local shadows the sequence field; it is the write position in sendBuffer and ends
        // as the frame length.
        int sequence = 0;
        try {
            byte[] passArr = pass.getBytes("UTF-8");

            if (ssid != null && ssid.length() > 0) {
                byte[] ssidArr = encodeBytes(ssid.getBytes("UTF-8"));
                // The length byte counts the whole frame: four header bytes, SSID, password and
                // two checksum bytes, e.g. an SSID of 4 and a password of 8 give 6 + 4 + 8 = 18.
                sendBuffer[sequence++] = (byte) (6 + ssidArr.length + passArr.length);
                sendBuffer[sequence++] = buildFlag(true);
                sendBuffer[sequence++] = (byte) ssidArr.length;
                sendBuffer[sequence++] = (byte) passArr.length;

                for (int k = 0; k < ssidArr.length; ++k) {
                    sendBuffer[sequence++] = ssidArr[k];
                }
                for (int k = 0; k < passArr.length; ++k) {
                    // Subtracting 32 maps printable ASCII 32..126 onto 0..94, the same shift
                    // encodeBytes applies to plain SSIDs.
                    sendBuffer[sequence++] = (byte) ((0xFF & passArr[k]) - 32);
                }
            }
            else {
                // Without an SSID the frame has no SSID length byte, so the length is 5 plus the
                // password length.
                sendBuffer[sequence++] = (byte) (5 + passArr.length);
                sendBuffer[sequence++] = buildFlag(false);
                sendBuffer[sequence++] = (byte) passArr.length;

                for (int k = 0; k < passArr.length; ++k) {
                    sendBuffer[sequence++] = (byte) ((0xFF & passArr[k]) - 32);
                }
            }

            // The checksum is the 16-bit sum of every frame byte so far, sent as two 7-bit halves:
            // for a sum of 300 the bytes are 300 >> 7 = 2 and 300 & 0x7F = 44, so only the low 14
            // bits survive.
            short crc = 0x0000;
            for (int k = 0; k < sequence; ++k) {
                crc = (short) (crc + (0xFF & sendBuffer[k]));
            }
            sendBuffer[sequence++] = (byte) ((crc >> 7) & 0x7F);
            sendBuffer[sequence++] = (byte) (crc & 0x7F);

            ProvisionPacketHolder.setPacket(sendBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Printable-ASCII input is shifted down by 32, byte for byte. Other input, such as multibyte
     * UTF-8, is split into bits, least significant first, and regrouped into 6-bit values. For
     * example, 2 bytes give 16 bits and (16 + 5) / 6 = 3 values, the last holding 4 real bits and
     * 2 zero pad bits. The temporary array's 7 spare zero slots keep the last group inside it.
     * Null or empty input returns null.
     */
    private byte[] encodeBytes(byte[] originalArr) {
        byte[] encodeArr = null;
        if (originalArr == null || originalArr.length == 0) {
            return encodeArr;
        } else if (isPrintableAscii(originalArr)) {
            encoded = false;
            encodeArr = new byte[originalArr.length];
            for (int k = 0; k < originalArr.length; ++k) {
                encodeArr[k] = (byte) ((0xFF & originalArr[k]) - 32);
            }
        } else {
            encoded = true;
            byte[] encodeTmpArr = new byte[originalArr.length * 8 + 7];
            byte[] reverseArr = encodeTmpArr;
            int index = 0;

            for (int i = 0; i < originalArr.length; i = i + 1) {
                reverseArr[ index ] = (byte) (originalArr[i] & 1);
                reverseArr[ index + 1] = (byte) ((originalArr[i] >> 1) & 1);
                reverseArr[ index + 2] = (byte) ((originalArr[i] >> 2) & 1);
                reverseArr[ index + 3] = (byte) ((originalArr[i] >> 3) & 1);
                reverseArr[ index + 4] = (byte) ((originalArr[i] >> 4) & 1);
                reverseArr[ index + 5] = (byte) ((originalArr[i] >> 5) & 1);
                reverseArr[ index + 6] = (byte) ((originalArr[i] >> 6) & 1);
                reverseArr[ index + 7] = (byte) ((originalArr[i] >> 7) & 1);
                index = index + 8;
            }

            encodeArr = new byte[(originalArr.length * 8 + 5) / 6];
            for (int i = 0; i < (originalArr.length * 8 + 5) / 6; ++i) {
                encodeArr[i] = (byte) (reverseArr[i * 6] | (reverseArr[i * 6 + 1] << 1)
                        | (reverseArr[i * 6 + 2] << 2) | (reverseArr[i * 6 + 3] << 3)
                        | (reverseArr[i * 6 + 4] << 4) | (reverseArr[i * 6 + 5] << 5));
            }
        }
        return encodeArr;
    }

    /**
     * Bit 0 marks that an SSID is in the frame; bit 5 marks it as 6-bit encoded, as recorded by
     * the last encodeBytes call.
     */
    private byte buildFlag(boolean hasSsid) {
        byte flag = 0;
        if (hasSsid) {
            flag |= 1;
        }
        if (encoded) {
            flag |= 1 << 5;
        }
        return flag;
    }

    /**
     * Both burst modes keep sendDelay at fastDelayMs (10 s) and differ only in the per-packet gap,
     * 40 ms versus 20 ms; pause mode uses a 100 ms gap and idleLength as cycleDelay.
     */
    private void setMode(int m) {
        switch (m) {
            case MODE_FIRST:
                mode = MODE_FIRST;
                cycleDelay = cycleLength;
                sendGap = gapMs;
                sendDelay = fastDelayMs;
                break;
            case MODE_SECOND:
                mode = MODE_SECOND;
                cycleDelay = cycleLength;
                sendGap = burstGapMs;
                sendDelay = fastDelayMs;
                break;
            case MODE_PAUSE:
                mode = MODE_PAUSE;
                cycleDelay = idleLength;
                sendGap = pauseMs;
                sendDelay = slowDelayMs;
                break;
            default:
                mode = MODE_PAUSE;
                cycleDelay = idleLength;
                sendGap = pauseMs;
                sendDelay = slowDelayMs;
                break;
        }
    }

    final void startSending() {
        if (!sendRunning) {
            sendRunning = true;
            sendThread = new Thread(new PacketSendTask(this));
            sendThread.start();
        }
    }

    private void sendPacket(int length) throws InterruptedException {
        try {
            // sequence is incremented before the modulo, so it runs 1..9999 and then 0, and
            // successive packets walk across ports above basePort.
            sequence = sequence + 1;
            sequence%= 10000;

            // socket, targetAddress and basePort must be set before the first send; the payload is
            // the first length bytes of dataBuffer, and any send failure is only logged.
            packet
                    = new DatagramPacket(
                    dataBuffer,
                    length,
                    targetAddress,
                    basePort + sequence);
            socket.send(packet);
        } catch (Exception e) {
            e.printStackTrace();
            ALog.d("AlinkDC_AlinkBroadcastProvision", "UDP_SEND(),send data fail");
        }

        // The sleep runs even after a failed send, so the mode's rate holds; an interrupt here
        // propagates InterruptedException to the caller.
        Thread.sleep(sendGap);
    }

    /**
     * Null or empty counts as printable; any byte outside 32..126 sends the SSID through the 6-bit
     * encoding.
     */
    private boolean isPrintableAscii(byte[] arr) {
        if (arr == null || arr.length == 0) {
            return true;
        }
        for (int k = 0; k < arr.length; ++k) {
            int v = arr[k] & 0xFF;
            if (v < 32 || v > 126) {
                return false;
            }
        }
        return true;
    }
}
