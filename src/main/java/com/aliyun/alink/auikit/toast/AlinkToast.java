package com.aliyun.alink.auikit.toast;

import android.content.Context;
import android.widget.Toast;

@Deprecated
public class AlinkToast {
    /**
     * Holds the last toast shown by this instance so a new call can cancel it. Only this
     * instance's toasts are replaced; separate instances overlap.
     */
    private Toast lastToast;

    /**
     * 显示Toast
     * <p>
     * 内容为短时间显示{@link Toast#LENGTH_SHORT}
     *
     * @param context    上下文
     * @param stringText 显示内容
     */
    public void toast(Context context, String stringText) {
        toast(context, stringText, Toast.LENGTH_SHORT);
    }

    /**
     * 显示Toast
     * <p>
     * 内容为短时间显示{@link Toast#LENGTH_SHORT}
     *
     * @param context  上下文
     * @param stringId 显示的内容在strings.xml里的stringId，如R.string.login。当stringId错误时，不会toast任何内容。
     */
    public void toast(Context context, int stringId) {
        toast(context, stringId, Toast.LENGTH_SHORT);
    }

    /**
     * 显示Toast
     *
     * @param context    上下文
     * @param stringId   显示的内容在strings.xml里的stringId，如R.string.login。当stringId错误时，不会toast任何内容。
     * @param toastDelay {@link Toast#LENGTH_SHORT}或{@link Toast#LENGTH_LONG}
     */
    public void toast(Context context, int stringId, int toastDelay) {
        // Any exception, such as an unknown resource id, is swallowed, so a bad stringId shows
        // nothing and throws nothing to the caller.
        try {
            String stringText = context.getString(stringId);

            toast(context, stringText, toastDelay);
        } catch (Exception e) {

        }
    }

    /**
     * 显示Toast
     *
     * @param context    上下文
     * @param stringText 显示内容
     * @param toastDelay {@link Toast#LENGTH_SHORT}或{@link Toast#LENGTH_LONG}
     */
    public void toast(Context context, String stringText, int toastDelay) {
        // Cancelling first makes rapid calls replace the visible message instead of queueing
        // behind it.
        if (lastToast != null) {
            lastToast.cancel();
        }

        Toast toast = Toast.makeText(context, stringText, toastDelay);
        toast.show();
        lastToast = toast;
    }
}
