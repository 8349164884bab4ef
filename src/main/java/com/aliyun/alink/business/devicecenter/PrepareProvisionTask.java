/*
 * Warm-up thread that opens the shared socket and switches BroadcastProvision to pause mode. It
 * then sends max-size packets back to back, with no sleep, for as long as prepareRunning stays
 * true.
 */
package com.aliyun.alink.business.devicecenter;

import com.aliyun.alink.linksdk.tools.ALog;

/**
 * 配网前的预热：持续发送最大长度的包，直到开始配网或停止。
 */
class PrepareProvisionTask implements Runnable {
    final BroadcastProvision broadcast;

    PrepareProvisionTask(BroadcastProvision bc) {
        broadcast = bc;
    }

    @Override
    public void run() {
        try {
            PacketSendTask.openSocket(broadcast);
            BroadcastProvision.setModeFor(broadcast, BroadcastProvision.MODE_PAUSE);
            while (broadcast.prepareRunning) {
                BroadcastProvision.sendPacketFor(broadcast, broadcast.maxSize);
            }
        } catch (InterruptedException e) {
            ALog.d("AlinkDC_AlinkBroadcastProvision", "prepare,interrupted");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset on every exit, so a failed send also ends the prepare state.
        broadcast.prepareRunning = false;
    }
}
