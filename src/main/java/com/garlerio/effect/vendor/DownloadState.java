/*
 * Holds one snapshot of a DownloadManager row: bytes so far, total size, a whole-number
 * percentage, the reason code and the status. fromCursor builds it from the cursor's current row,
 * so the cursor must already be positioned on the download's row.
 */
package com.garlerio.effect.vendor;

import android.app.DownloadManager;
import android.database.Cursor;

public class DownloadState {

    private long bytesDownloaded;
    private long bytesTotal;
    private long percentage;
    private int reason;
    private int status;

    public DownloadState(long bytesDownloaded, long bytesTotal, long percentage, int reason, int status) {
        this.bytesDownloaded = bytesDownloaded;
        this.bytesTotal = bytesTotal;
        this.percentage = percentage;
        this.reason = reason;
        this.status = status;
    }

    static DownloadState fromCursor(Cursor cursor) {
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

        // Sizes are read as long, so files over 2 GB come through intact.
        long bytesDownloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        long bytesTotal = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        // Integer division truncates: 512 of 1024 bytes gives 50, and 1023 of 1024 gives 99. A
        // total of zero gives 0 instead of dividing by zero.
        long percentage = bytesTotal != 0 ? ((100 * bytesDownloaded) / bytesTotal) : 0;

        // The raw reason code is the kind of value DownloadErrorHandler.getErrorMessage turns into
        // a message.
        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

        return new DownloadState(bytesDownloaded, bytesTotal, percentage, reason, status);
    }

    public long getPercentage() {
        return percentage;
    }

    public int getReason() {
        return reason;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "DownloadState{" +
                "bytes_downloaded=" + bytesDownloaded +
                ", bytes_total=" + bytesTotal +
                ", download_percentage=" + percentage +
                ", reason=" + reason +
                ", status=" + status +
                '}';
    }
}
