/*
 * Serializable account linked to a device, with a name, auid and manager flag, as listed in
 * DeviceDetail.relAccounts.
 */
package com.dalnotra.DalnotraSmart.bean;

import java.io.Serializable;

public class RelAccount implements Serializable {
    private String name;
    private String auid;
    /**
     * Held as a string; its values are not checked here.
     */
    private String managerFlag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuid() {
        return auid;
    }

    public void setAuid(String auid) {
        this.auid = auid;
    }

    public String getManagerFlag() {
        return managerFlag;
    }

    public void setManagerFlag(String managerFlag) {
        this.managerFlag = managerFlag;
    }
}
