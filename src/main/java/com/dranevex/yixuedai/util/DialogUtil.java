/*
 * Each show method creates the dialog, sets its title, message and buttons, shows it and returns
 * it, so the caller can dismiss it later. The confirm and tip variants forward to the two-button
 * and one-button builders with their arguments unchanged. The progress dialog comes either
 * unshown, for callers that set it up first, or already shown.
 */
package com.dranevex.yixuedai.util;

import android.content.Context;
import android.content.DialogInterface;

import com.dranevex.yixuedai.dialog.AlertDialog;
import com.dranevex.yixuedai.dialog.ConfirmDialog;
import com.dranevex.yixuedai.dialog.ProgressDialog;

/**
 * Builds and shows the app's dialogs. A listener passed in must dismiss its dialog itself.
 */
public class DialogUtil {

    /**
     * Two buttons: confirm and cancel.
     */
    public static AlertDialog showChoiceDialog(Context context, String title, String message,
            String confirmLabel, String cancelLabel, DialogInterface.OnClickListener confirmListener,
            DialogInterface.OnClickListener cancelListener) {
        // AlertDialog is the app's own class from the dialog package, not android.app.AlertDialog.
        AlertDialog dialog = new AlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(confirmLabel, confirmListener);
        dialog.setNegativeButton(cancelLabel, cancelListener);
        dialog.show();
        return dialog;
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message,
            String confirmLabel, String cancelLabel, DialogInterface.OnClickListener confirmListener,
            DialogInterface.OnClickListener cancelListener) {
        // The same two-button dialog as showChoiceDialog, built by it.
        return showChoiceDialog(context, title, message, confirmLabel, cancelLabel, confirmListener,
                cancelListener);
    }

    /**
     * One button.
     */
    public static ConfirmDialog showDialog(Context context, String title, String message,
            String confirmLabel, DialogInterface.OnClickListener confirmListener) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(confirmLabel, confirmListener);
        dialog.show();
        return dialog;
    }

    public static ConfirmDialog showTipDialog(Context context, String title, String message,
            String confirmLabel, DialogInterface.OnClickListener confirmListener) {
        // The same one-button dialog as showDialog, built by it.
        return showDialog(context, title, message, confirmLabel, confirmListener);
    }

    /**
     * A progress dialog, not yet shown.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        // For a caller that calls setMessage first or shows the dialog later; showProgressDialog
        // shows it at once.
        return new ProgressDialog(context);
    }

    public static ProgressDialog showProgressDialog(Context context) {
        ProgressDialog dialog = createProgressDialog(context);
        // Shown before it is returned, so the listener it is handed to can dismiss it when the
        // request ends.
        dialog.show();
        return dialog;
    }
}
