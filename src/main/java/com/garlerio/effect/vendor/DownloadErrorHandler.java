/*
 * Turns a DownloadManager reason code into a localized message, logs it and returns it. The paused
 * reasons and the error codes are matched in three nested switches. Each outer default falls into
 * the next switch, so together they act as one lookup, and a code that matches none of them yields
 * the generic unknown-error string.
 */
package com.garlerio.effect.vendor;

import android.app.DownloadManager;
import android.content.Context;

import com.garlerio.effect.R;
import com.garlerio.effect.utils.Logger;

public class DownloadErrorHandler {

    public static String getErrorMessage(int error, Context context) {
        String message;

        // Without a context no string can be loaded, so null is returned and no message is logged.
        if (context == null) {
            Logger.logError("DownloadErrorHandler", "Context is null");
            return null;
        }

        switch (error) {
            // These first four cases are reasons a download is paused rather than failed, yet
            // their messages are logged through the same error call as the failures.
            case DownloadManager.PAUSED_WAITING_TO_RETRY:
                message = context.getString(R.string.message_waiting_for_retry);
                break;
            case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                message = context.getString(R.string.message_waiting_for_network);
                break;
            case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                message = context.getString(R.string.message_queued_for_wifi);
                break;
            case DownloadManager.PAUSED_UNKNOWN:
                message = context.getString(R.string.message_paused_uknown);
                break;
            default:
                switch (error) {
                    case DownloadManager.ERROR_FILE_ERROR:
                        message = context.getString(R.string.error_file);
                        break;
                    case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                        message = context.getString(R.string.error_unhandled_http);
                        break;
                    default:
                        // Example: ERROR_INSUFFICIENT_SPACE misses the first two switches, reaches
                        // this one through both defaults, and resolves to the insufficient-space
                        // string.
                        switch (error) {
                            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                message = context.getString(R.string.error_http);
                                break;
                            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                message = context.getString(R.string.error_too_many_redirects);
                                break;
                            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                message = context.getString(R.string.error_insufficient_space);
                                break;
                            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                message = context.getString(R.string.error_cannot_find_sd_card);
                                break;
                            case DownloadManager.ERROR_CANNOT_RESUME:
                                message = context.getString(R.string.error_cannot_resume);
                                break;
                            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                // A target file that already exists maps to the already-downloaded
                                // message rather than to an error string.
                                message = context.getString(R.string.already_downloaded);
                                break;
                            default:
                                message = context.getString(R.string.error_unknown);
                                break;
                        }
                        break;
                }
                break;
        }

        Logger.logError("DownloadErrorHandler", message);

        return message;
    }

}
