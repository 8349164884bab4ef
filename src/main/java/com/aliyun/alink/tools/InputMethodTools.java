/*
 * Shows or hides the soft keyboard for a view through the system InputMethodManager. show first
 * requests focus and then posts the actual show call to the view's message queue, so the keyboard
 * is asked for only after the focus change has been handled. hide acts at once, using the view's
 * window token.
 */
package com.aliyun.alink.tools;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodTools {
    public static void show(Context context, View editeView) {
        Runnable openRunnable = new ShowInputMethodRunnable(context, editeView);
        editeView.requestFocus();
        editeView.post(openRunnable);
    }

    public static void hide(Context context, View editeView) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editeView.getWindowToken(), 0);
    }

    private static class ShowInputMethodRunnable implements Runnable {
        Context context;
        View view;


        ShowInputMethodRunnable(Context context, View view) {
            this.context = context;
            this.view = view;
        }

        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

}
