/*
 * Builds the app's about dialog and fills it in. createDialog builds it once with an empty
 * message. prepareDialog must run before each showing to write in the app's name and the installed
 * version.
 */
package com.mivorio.dev220552.app305530;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Dialog 0 of every screen: the app's name and version.
 */
final class DialogHelper {
    /**
     * Has only static helpers, so it is never instantiated.
     */
    private DialogHelper() {
    }

    static Dialog createDialog(Activity activity) {
        // The message is empty but non-null, so AlertDialog lays out its message view and
        // prepareDialog's later setMessage has somewhere to appear. A null listener on the
        // positive button just dismisses the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Fills in the installed version each time the dialog is shown.
     */
    static void prepareDialog(Dialog dialog) {
        Context context = dialog.getContext();
        String version;
        try {
            // Reads this app's own package info. If the lookup fails, the version shows as "?" and
            // the dialog still opens.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        ((AlertDialog) dialog).setMessage(context.getString(R.string.app_info_text,
                context.getString(R.string.app_name), version));
    }
}
