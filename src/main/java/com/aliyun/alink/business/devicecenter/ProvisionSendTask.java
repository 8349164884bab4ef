package com.aliyun.alink.business.devicecenter;

class ProvisionSendTask implements Runnable{
    final BroadcastProvision broadcast;
    final String info2;
    final String info1;

    ProvisionSendTask(BroadcastProvision bc, String s, String p) {
        broadcast = bc;
        info2 = p;
        info1 = s;
    }

    @Override
    public void run() {
        try {
            broadcast.buildAndSendPacket(info1, info2);

            BroadcastProvision.setModeFor(broadcast, BroadcastProvision.MODE_SECOND);
            broadcast.startSending();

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
