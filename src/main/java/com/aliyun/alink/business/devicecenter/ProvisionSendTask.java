/*
 * Drives one broadcast run for BroadcastProvision: it builds the frame, starts the sender thread,
 * then switches between burst and pause timing until running is cleared.
 */
package com.aliyun.alink.business.devicecenter;

class ProvisionSendTask implements Runnable{
    final BroadcastProvision broadcast;
    final String password;
    final String ssid;

    ProvisionSendTask(BroadcastProvision bc, String s, String p) {
        broadcast = bc;
        password = p;
        ssid = s;
    }

    @Override
    public void run() {
        try {
            broadcast.buildAndSendPacket(ssid, password);

            BroadcastProvision.setModeFor(broadcast, BroadcastProvision.MODE_SECOND);
            broadcast.startSending();

            // running is checked only after both sleeps of sendDelay (10 s each), so after
            // stopProvision this thread may keep sleeping for up to about 20 s.
            while(broadcast.running) {
                BroadcastProvision.setModeFor(broadcast, BroadcastProvision.MODE_SECOND);
                Thread.sleep(broadcast.sendDelay);

                BroadcastProvision.setModeFor(broadcast, BroadcastProvision.MODE_PAUSE);
                Thread.sleep(broadcast.sendDelay);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
