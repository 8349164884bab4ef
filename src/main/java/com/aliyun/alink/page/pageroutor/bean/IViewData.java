/*
 * Declares how view data reports its kind, and the enum of kinds, each with an int code that
 * valueOf maps back.
 */
package com.aliyun.alink.page.pageroutor.bean;

public interface IViewData {
    Type getType ();

    public enum Type {
        Unsupported(-1),
        View_TopBar(10),
        Air_Weather(20),
        Device_Default(30),
        Device_Cmd(31),
        Scene_QuickStart(40),
        Scene_Timer(41),
        Scene_Recommend(42),
        Scene_Hint(43);

        public final int value;
        Type(int value) {
            this.value = value;
        }

        /**
         * Scans every constant in turn, and an unknown code such as 99 falls back to Unsupported
         * instead of throwing.
         */
        public static Type valueOf(int value) {
            Type ret = Unsupported;
            for (Type t:Type.values()) {
                if (t.value == value) {
                    ret = t;
                    break;
                }
            }
            return ret;
        }
    }

}
