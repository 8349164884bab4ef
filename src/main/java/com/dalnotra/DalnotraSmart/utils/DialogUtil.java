/*
 * Builds a two-button confirmation AlertDialog from the given texts; the positive listener is the
 * only action supplied.
 */
package com.dalnotra.DalnotraSmart.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * 确认对话框：确认执行 positive，取消关闭对话框
 */
public class DialogUtil {

    public static AlertDialog getAlertDialog(Context context, String title, String message, String positiveText,
                                             String negativeText, DialogInterface.OnClickListener positive) {
        // The null negative listener means that button only dismisses the dialog. The dialog is
        // created but not shown, so the caller must call show().
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positive)
                .setNegativeButton(negativeText, null)
                .create();
    }
}
