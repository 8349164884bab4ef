/*
 * A switch whose setChecked applies only once per arming: the flag starts true, the first
 * setChecked applies its value and clears the flag, and later setChecked calls are ignored until
 * setCheckedWithoutListener sets the flag again.
 */
package com.aliyun.alink.sdk.rn.external;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;

public class ToggleSwitch extends SwitchCompat {
    private boolean suppressListener = true;

    public ToggleSwitch(Context context) {
        super(context);
    }

    @Override
    public void setChecked(boolean newValue) {
        if (suppressListener) {
            suppressListener = false;
            super.setChecked(newValue);
        }
    }

    public void setCheckedWithoutListener(boolean checked) {
        // The value is applied only when it differs from the current state; the flag is set again
        // either way.
        if (isChecked() != checked) {
            super.setChecked(checked);
        }
        suppressListener = true;
    }
}
