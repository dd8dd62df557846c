/*
 * Downloads files with Android's DownloadManager after checking that the system downloads
 * component is enabled; if it is disabled, a dialog is shown instead. Each request saves to a
 * subfolder of the public Music directory, named from the title and extension. Each download gets
 * a Tracker, which is both a completion broadcast receiver and a Runnable polled every second on
 * the main looper. Every run queries the manager and reports to the listener captured at start,
 * until the download ends and the tracker unregisters itself.
 */
package com.garlerio.effect.vendor;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.garlerio.effect.R;
import com.garlerio.effect.models.DownloadResponse;
import com.garlerio.effect.utils.DialogUtils;

/**
 * Downloads files with Android's DownloadManager into Music/ZuzuMusic, the folder that
 * SQLDatabaseAdapter scans. Each download reports to the listener that was set when it began.
 */
public class DownloadHelper {
    private static final String DOWNLOADS_PACKAGE = "com.android.providers.downloads";

    private final Context context;
    private final DownloadManager downloadManager;
    /**
     * Bound to the main looper, so polling, cursor queries and listener calls all run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read only when a download begins; a later setDownloadListener does not affect trackers
     * already running.
     */
    private DownloadListener downloadListener;

    public DownloadHelper(Context context) {
        this.context = context;
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void download(Downloadable downloadable) {
        if (!isDownloadManagerEnabled()) {
            DialogUtils.showEnableDownloadManagerDialog(context);
            return;
        }
        // Sounds are always mp3; a DownloadResponse says its extension.
        String extension = downloadable instanceof DownloadResponse ? ((DownloadResponse) downloadable).getExtension() : "mp3";
        // For example, title "Rain" with extension "mp3" saves as Rain.mp3 in that Music
        // subfolder.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadable.getUrl()))
                .setTitle(downloadable.getTitle())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, "ZuzuMusic/" + downloadable.getTitle() + "." + extension);
        CompositeDownloadListener listener = new CompositeDownloadListener();
        listener.addListener(downloadListener);
        // enqueue returns the download id that the tracker filters broadcasts and queries by.
        Tracker tracker = new Tracker(downloadManager.enqueue(request), downloadable, listener);
        listener.onStart();
        // Registered before the first poll is posted, so a completion broadcast that arrives early
        // still reaches this tracker.
        context.registerReceiver(tracker, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        handler.post(tracker);
    }

    private boolean isDownloadManagerEnabled() {
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOADS_PACKAGE);
            // Any state except the three disabled ones counts as enabled, including the default
            // state.
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            // not installed as a package here, the DownloadManager service stands alone
            return true;
        }
    }

    /**
     * Follows one download: every second and when the download manager reports it complete.
     */
    private class Tracker extends BroadcastReceiver implements Runnable {
        private final long id;
        private final Downloadable downloadable;
        private final DownloadListener listener;
        private boolean ended;

        Tracker(long id, Downloadable downloadable, DownloadListener listener) {
            this.id = id;
            this.downloadable = downloadable;
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The completion broadcast fires for every download in the system; only this tracker's
            // id triggers a check, and a missing extra gives -1.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == id)
                run();
        }

        @Override
        public void run() {
            // Dropping the pending poll first keeps at most one scheduled check, even when a
            // broadcast triggers a run between polls.
            handler.removeCallbacks(this);
            // Stops a second run, from a poll or a broadcast, after the receiver has already been
            // unregistered.
            if (ended) return;
            if (check()) {
                ended = true;
                context.unregisterReceiver(this);
            } else {
                handler.postDelayed(this, 1000);
            }
        }

        /**
         * Reports the state of the download and returns true once it has ended.
         */
        private boolean check() {
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
            try {
                // A missing row counts as ended, with nothing reported.
                if (cursor == null || !cursor.moveToFirst()) return true;
                DownloadState state = DownloadState.fromCursor(cursor);
                switch (state.getStatus()) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // The local URI is a URI string, so only its path part is stored as the
                        // file path.
                        String path = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
                        downloadable.setFilePath(path);
                        listener.onFileReady(path, downloadable);
                        listener.onSuccess(context.getString(R.string.message_download_finished, downloadable.getTitle()));
                        return true;
                    case DownloadManager.STATUS_FAILED:
                        listener.onError(DownloadErrorHandler.getErrorMessage(state.getReason(), context));
                        return true;
                    case DownloadManager.STATUS_PAUSED:
                        listener.onError(DownloadErrorHandler.getErrorMessage(state.getReason(), context));
                        // A pause is reported through onError, but false keeps the polling going.
                        return false;
                    default:
                        // Any other status, such as pending or running, reports progress and keeps
                        // polling.
                        listener.onProgress(state.getPercentage());
                        return false;
                }
            } finally {
                // Runs on every path, including the early returns, so each query's cursor is
                // closed.
                if (cursor != null) cursor.close();
            }
        }
    }
}
