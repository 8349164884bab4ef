/*
 * Serializable name, value and when triple, all strings. It is also the element type of
 * LockList.attrList and the type of both fields of DeviceStateDataBean.
 */
package com.dalnotra.DalnotraSmart.bean;

import java.io.Serializable;

public class OnlineState implements Serializable {
    private String name;
    private String value;
    private String when;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }
}
