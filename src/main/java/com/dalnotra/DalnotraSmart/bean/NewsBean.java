/*
 * Serializable message record of a nickname, message text, type and time, all held as strings.
 */
package com.dalnotra.DalnotraSmart.bean;

import java.io.Serializable;

public class NewsBean implements Serializable {
    private String nickName;
    private String msg;
    private String type;
    /**
     * Stored as text; this class does no parsing or ordering by time.
     */
    private String time;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
