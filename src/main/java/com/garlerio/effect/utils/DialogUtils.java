/*
 * Shows an alert asking the user to turn the system download manager back on, with one button that
 * dismisses it and opens that setting through Utils.
 */
package com.garlerio.effect.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.garlerio.effect.R;

public class DialogUtils {

    public static void showEnableDownloadManagerDialog(final Context context) {
        // A null context shows nothing, since the builder and string lookups both need one.
        if (context == null) return;
        Logger.logError("DialogUtils", "Download manager is not enabled. Showing user a dialogue to enable it");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.title_download_manager))
                .setMessage(context.getString(R.string.message_download_manager_enable))
                .setPositiveButton(context.getString(R.string.message_go_to_enable), (dialog, which) -> {
                    if (dialog != null) dialog.dismiss();
                    Utils.openDownloadManagerSettings(context);
                });
        builder.show();

    }
}
