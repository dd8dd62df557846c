package com.garlerio.effect.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.garlerio.effect.models.DownloadResponse;

import java.io.File;

public class Utils {

    /**
     * A download is valid while its file is there.
     */
    public static boolean isValid(DownloadResponse response) {
        return response != null && response.getPath() != null && new File(response.getPath()).exists();
    }

    /**
     * Opens the system settings page of the download manager app, where it can be enabled.
     */
    public static void openDownloadManagerSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.android.providers.downloads"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Hands the stored convert config back as it is.
     */
    public static String resolveConvertConfig(String convertConfig, Context context) {
        return convertConfig;
    }
}
