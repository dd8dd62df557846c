package com.garlerio.effect.vendor;

import android.content.Context;

import com.garlerio.effect.R;
import com.garlerio.effect.utils.Logger;

public class DownloadErrorHandler {

    /**
     * Turns a download code into a localized message. It returns null only when context is null.
     * Codes 1–4 give waiting or paused messages. 1001, 1002 and 1004–1009 give error messages.
     * Everything else, including 1003 and 0, gives the unknown-error text.
     */
    public static String getErrorMessage(int error, Context context) {
        String message;

        if (context == null) {
            Logger.logError("DownloadErrorHandler", "Context is null");
            return null;
        }

        switch (error) {
            case 1:
                message = context.getString(R.string.message_waiting_for_retry);
                break;
            case 2:
                message = context.getString(R.string.message_waiting_for_network);
                break;
            case 3:
                message = context.getString(R.string.message_queued_for_wifi);
                break;
            case 4:
                message = context.getString(R.string.message_paused_uknown);
                break;
            default:
                // The nested switches act as one flat switch. The case sets do not overlap, so
                // their order does not change the result.
                switch (error) {
                    case 1001:
                        message = context.getString(R.string.error_file);
                        break;
                    case 1002:
                        message = context.getString(R.string.error_unhandled_http);
                        break;
                    default:
                        switch (error) {
                            case 1004:
                                message = context.getString(R.string.error_http);
                                break;
                            case 1005:
                                message = context.getString(R.string.error_too_many_redirects);
                                break;
                            case 1006:
                                message = context.getString(R.string.error_insufficient_space);
                                break;
                            case 1007:
                                message = context.getString(R.string.error_cannot_find_sd_card);
                                break;
                            case 1008:
                                message = context.getString(R.string.error_cannot_resume);
                                break;
                            case 1009:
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

        // Every resolved message is logged at error level, including the waiting and paused ones.
        Logger.logError("DownloadErrorHandler", message);

        return message;
    }

}
