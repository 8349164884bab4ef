/*
 * Serializable bean for the stored scene, which BaseActivity's receiver parses and checks with
 * isHome.
 */
package com.dalnotra.DalnotraSmart.bean;

import java.io.Serializable;

public class SceneState implements Serializable {
    private String dataString;
    public boolean isHome() {
        // Any value other than exactly "LeaveHomeScene", including null, counts as home; for
        // example "AtHomeScene" gives true.
        return !"LeaveHomeScene".equals(dataString);
    }
    /**
     * Writes one of two fixed strings, so isHome afterwards returns the flag that was set.
     */
    public void setIsHome(boolean isHome){
        if (isHome) {
            dataString="AtHomeScene";
        } else {
            dataString="LeaveHomeScene";
        }
    }

    public String getDataString() {
        return dataString;
    }

    public void setDataString(String dataString) {
        this.dataString = dataString;
    }
}
