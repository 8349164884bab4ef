/*
 * Holds one device's view data, with nested holders for online state, layout data, panel entries
 * and commands. Its view type is derived from whether any commands are present.
 */
package com.aliyun.alink.page.pageroutor.bean;

import java.util.List;
import java.util.Map;

public class DeviceViewData implements IViewData {

    public String uuid = null;
    public String name = null;
    public String nickName = null;
    public String displayName = null;
    public String model = null;
    public String type = null;
    public String deviceType = null;
    public String category = null;
    public String sn = null;
    public String mac = null;
    public String version = null;
    public String image = null;
    public String logo = null;
    public String parentId = null;
    public OnlineState onlineState = null;
    public String scriptException = null;
    /**
     * May stay null, and getType then treats the device as having no commands.
     */
    public Data data = null;

    public static class OnlineState {
        public String value = null;
        public String when = null;
    }

    public static class Data {
        public String layout = null;
        public String layoutVersion = null;
        public String bgColor = null;
        /**
         * Panel entries are keyed by string, and nothing in this class reads the keys.
         */
        public Map<String, PanelData> panel = null;
        public String nvExtData = null;
        public List<CmdData> cmd = null;
    }

    public static class PanelData {
        public String vType = null;
        public String vContent = null;
        public String vTitle = null;
        public String vUnit = null;
        public String vLabel = null;
    }

    public static class CmdData {
        public String vType = null;
        public String vContent = null;
        public String vTitle = null;
        public String vStatus = null;
        public String vCmd = null;
        public Object vCmdParams = null;
    }

    @Override
    public Type getType() {
        // Device_Cmd needs data, its cmd list and at least one entry. A null data, a null list or
        // an empty list all give Device_Default. For example, one CmdData in cmd gives Device_Cmd,
        // whose value is 31.
        return (data != null && data.cmd != null && data.cmd.size () > 0) ? Type.Device_Cmd : Type.Device_Default;
    }
}
