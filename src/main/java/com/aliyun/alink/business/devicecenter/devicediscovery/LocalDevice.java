/*
 * Data holder for one Alink device found by mDNS on the local network; LocalDeviceBusiness fills
 * it from the service's TXT record and host address.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery;

/**
 * 负责mdns本地设备发现的业务Bean
 */

public class LocalDevice {
    public String name;                 //设备名称
    public String localName;            //设备本地名称
    public String alinkVersion;     //alink版本 1.0 1.1
    public String model;            //设备model
    public String mac;              //设备mac
    public String ip;               //设备ip
    public int port;                //设备端口
    public boolean isRouter = false;    //是否是路由器
    public String sn;                   //设备sn
    public String uuid;                 //设备uuid
    public boolean ready4Auth = false;  //设备是否可以进行auth

    @Override
    public String toString() {
        // Leaves out sn, uuid, isRouter and ready4Auth, so two logged devices can look the same
        // while differing in those fields.
        return "LocalDevice:[" +
                "name=" + name +
                " localName=" + localName +
                " ver=" + alinkVersion +
                " model=" + model +
                " mac =" + mac +
                " ip=" + ip +
                " port=" + port +
                "]";
    }
}
