/*
 * Holds fixed settings for the ALink and account SDKs, plus helpers that turn device codes into
 * Chinese display labels. The String-returning lookups map a lock user type, unlock operation,
 * lock state or message type code to a label, and return the empty string for any code they do not
 * list. The TextView helpers write straight into a view instead. getRssi picks a signal-strength
 * label from a parsed numeric reading. Each sensor alarm helper sets both the label and the text
 * color, so, like any Android view update, these calls belong on the main thread.
 */
package com.dalnotra.DalnotraSmart.alibaba;

import android.graphics.Color;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.Environment;
import com.aliyun.alink.bone.CdnEnv;
import com.aliyun.alink.business.alink.ALinkEnv;
import com.dalnotra.DalnotraSmart.utils.StringUtil;

public class AliConfig {
    public static final String appkey = "24963916";
    public static final ALinkEnv alinkEnv = ALinkEnv.Online;
    public static final String deviceType = "DALNOTRA_SECURITY_GATEWAY";
    public static final String deviceModel = "BEIJINGJUNGONG_SECURITY_GATEWAY_JUNGONG_AW1";
    public static final String lockType = "";
    public static final String leaveHome = "LeaveHomeScene";
    public static final String atHome = "AtHomeScene";

    // ============================================================ 智能门锁 && 住户管理
    public static String getUserType(String type) {
        // Maps lock user codes "1" to "4" to fingerprint, password, card and key user labels. Any
        // other code leaves the empty string, and a null type throws NullPointerException, because
        // a switch on a String dereferences it.
        String userType = "";

        switch (type) {
            case "1": userType = "指纹用户"; break;
            case "2": userType = "密码用户"; break;
            case "3": userType = "卡用户"; break;
            case "4": userType = "钥匙用户"; break;
        }

        return userType;
    }

    public static final int PAGE_SIZE = 10;

    // ============================================================ 智能门锁 && 操作日志
    public static String getUserOperation(String operation) {
        // Uses the same code-to-label pattern as getUserType, for the way a door was opened.
        // Unlisted codes give the empty string.
        String userOperation = "";

        switch (operation) {
            case "1": userOperation = "指纹开门"; break;
            case "2": userOperation = "密码开门"; break;
            case "3": userOperation = "卡用户"; break;
            case "4": userOperation = "钥匙开门"; break;
        }

        return userOperation;
    }

    // ============================================================ 智能门锁 && 门锁状态
    public static String getLockState(String state) {
        String lockState = "";

        // Codes "0" and "1" both map to the locked label, so the displayed text cannot tell them
        // apart. "2" is unlocked and "3" is deadbolted.
        switch (state) {
            case "0": lockState = "门已上锁"; break;
            case "1": lockState = "门已上锁"; break;
            case "2": lockState = "门未上锁"; break;
            case "3": lockState = "门已反锁"; break;
        }

        return lockState;
    }

    // ============================================================ 消息中心
    public static String getNewsType(String type) {
        String newsType = "";

        // Codes "1" to "3" map to notification, alarm and operations labels. Any other code gives
        // the empty string.
        switch (type) {
            case "1": newsType = "通知"; break;
            case "2": newsType = "报警"; break;
            case "3": newsType = "运营"; break;
        }

        return newsType;
    }

    // ============================================================ 全局
    public static final byte LogLevel = 1;
    public static final CdnEnv cdnEnv = CdnEnv.Release;
    public static final Environment env = Environment.ONLINE;

    public static void getRssi(TextView tv, String rssi) {
        // The text reading is turned into a number before it is banded. For example, "-65" becomes
        // -65.0.
        double value = StringUtil.parseDouble(rssi);
        // Each boundary falls into the weaker band. -50 exactly is not greater than -50, so it
        // gets the second label; -65 also lands there, and -70 drops to the third. Together the
        // four branches cover every ordinary number.
        if (value > -50) {
            tv.setText("信号强");
        } else if (value > -70 && value <= -50) {
            tv.setText("信号较强");
        } else if (value > -90 && value <= -70) {
            tv.setText("信号较差");
        } else if (value <= -90) {
            tv.setText("信号差");
        }
    }

    // ============================================================ 安防传感器
    public static final String TYPE_GAS = "DALNOTRA_SECURITY_GASDETECTOR";
    public static final String TYPE_MAGNET = "DALNOTRA_SECURITY_MAGNET";
    public static final String TYPE_SMOKE = "DALNOTRA_SECURITY_SMOKE";
    public static final String TYPE_IRDETECTOR = "DALNOTRA_SECURITY_IRDETECTOR";
    public static final String TYPE_WATERDETECTOR = "DALNOTRA_SECURITY_WATERDETECTOR";

    public static void getTamperAlarm(TextView tv, String str) {
        // "0" gives the normal label in one color and "1" the tampered label in another. Any other
        // code clears the text but leaves whatever color an earlier call set, which shows if the
        // same view is reused. A null str throws NullPointerException.
        String tamperAlarm = "";
        switch (str) {
            case "0":
                tamperAlarm = "正常";
                tv.setTextColor(Color.parseColor("#5f7280"));
                break;
            case "1":
                tamperAlarm = "被撬";
                tv.setTextColor(Color.parseColor("#ef7082"));
                break;
        }
        // This runs even when no case matched, so an unknown code blanks the view rather than
        // keeping the old label.
        tv.setText(tamperAlarm);
    }

    public static void getGasAlarm(TextView tv, String str) {
        // Follows the same pattern as getTamperAlarm: "1" shows the gas leak label in the alarm
        // color.
        String gasAlarm = "";
        switch (str) {
            case "0":
                gasAlarm = "正常";
                tv.setTextColor(Color.parseColor("#5f7280"));
                break;
            case "1":
                gasAlarm = "燃气泄漏";
                tv.setTextColor(Color.parseColor("#ef7082"));
                break;
        }
        tv.setText(gasAlarm);
    }

    public static void getSmokeAlarm(TextView tv, String str) {
        // Follows the same pattern as getTamperAlarm: "1" shows the smoke alarm label in the alarm
        // color.
        String smokeAlarm = "";
        switch (str) {
            case "0":
                smokeAlarm = "正常";
                tv.setTextColor(Color.parseColor("#5f7280"));
                break;
            case "1":
                smokeAlarm = "烟雾报警";
                tv.setTextColor(Color.parseColor("#ef7082"));
                break;
        }
        tv.setText(smokeAlarm);
    }

    public static void getContactAlarm(TextView tv, String str) {
        // Here "0" is the closed label and "1" the open label, so an open door or window is what
        // gets the alarm color.
        String contactAlarm = "";
        switch (str) {
            case "0":
                contactAlarm = "关闭";
                tv.setTextColor(Color.parseColor("#5f7280"));
                break;
            case "1":
                contactAlarm = "打开";
                tv.setTextColor(Color.parseColor("#ef7082"));
                break;
        }
        tv.setText(contactAlarm);
    }

    public static void getMotionAlarm(TextView tv, String str) {
        // Follows the same pattern as getTamperAlarm: "1" shows the person-detected label in the
        // alarm color.
        String motionAlarm = "";
        switch (str) {
            case "0":
                motionAlarm = "正常";
                tv.setTextColor(Color.parseColor("#5f7280"));
                break;
            case "1":
                motionAlarm = "检测有人";
                tv.setTextColor(Color.parseColor("#ef7082"));
                break;
        }
        tv.setText(motionAlarm);
    }

    public static void getWaterAlarm(TextView tv, String str) {
        // Follows the same pattern as getTamperAlarm: "1" shows the water-ingress label in the
        // alarm color.
        String waterAlarm = "";
        switch (str) {
            case "0":
                waterAlarm = "正常";
                tv.setTextColor(Color.parseColor("#5f7280"));
                break;
            case "1":
                waterAlarm = "有水浸入";
                tv.setTextColor(Color.parseColor("#ef7082"));
                break;
        }
        tv.setText(waterAlarm);
    }
}
