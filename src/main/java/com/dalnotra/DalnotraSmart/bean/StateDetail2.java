/*
 * The same value and when pair as StateDetail plus a userType string. The two classes share no
 * type, so neither can stand in for the other.
 */
package com.dalnotra.DalnotraSmart.bean;

import java.io.Serializable;

public class StateDetail2 implements Serializable {
    private String value;
    private String when;
    private String userType;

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

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
