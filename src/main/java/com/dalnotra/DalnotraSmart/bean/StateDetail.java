/*
 * Serializable value and when pair, both strings, with plain accessors and no checks.
 */
package com.dalnotra.DalnotraSmart.bean;

import java.io.Serializable;

public class StateDetail implements Serializable {
    private String value;
    private String when;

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
