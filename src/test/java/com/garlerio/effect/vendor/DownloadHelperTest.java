/*
 * Tests DownloadHelper from a set-up BaseActivity. A download is enqueued with the system
 * DownloadManager and the listener's calls are recorded in order. The test then either finishes
 * the download as failed or finds the download provider disabled. It also checks how
 * DownloadErrorHandler maps codes to string resources, and the percentage DownloadState reads from
 * a cursor row.
 */
package com.garlerio.effect.vendor;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.garlerio.effect.R;
import com.garlerio.effect.TestSupport;
import com.garlerio.effect.models.DownloadResponse;
import com.garlerio.effect.support.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    private Activity activity;
    /**
     * Each listener call appends one entry: "start", a success or error message, "ready", or the
     * progress followed by a percent sign.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume, so it can show dialogs.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private void download() {
        DownloadHelper helper = new DownloadHelper(activity);
        helper.setDownloadListener(new DownloadListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onSuccess(String message) {
                events.add(message);
            }

            @Override
            public void onFileReady(String filePath, Downloadable downloadable) {
                events.add("ready");
            }

            @Override
            public void onProgress(long progress) {
                events.add(progress + "%");
            }

            @Override
            public void onError(String message) {
                events.add(message);
            }
        });
        // The response has no local path yet; the helper is given only the id and the URL to
        // fetch.
        DownloadResponse response = new DownloadResponse("Song", "", "mp3", null, "", "s1");
        response.setUrl("http://localhost:8765/files/song.mp3");
        helper.download(response);
        // Runs whatever was posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFailedDownloadReportsTheMessageOfItsReason() throws Exception {
        download();
        // The shadow's cursor gives reason 0, which has no message of its own.
        TestSupport.completeLastDownload(DownloadManager.STATUS_FAILED);

        // onStart must come first and the error message last, with no onFileReady call for a
        // failed download.
        assertEquals("start", events.get(0));
        // Reason 0 matches no known code, so the message is the unknown-error text.
        assertEquals(activity.getString(R.string.error_unknown), events.get(events.size() - 1));
        assertFalse(events.contains("ready"));
    }

    @Test
    public void aDisabledDownloadManagerAsksToEnableIt() {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(activity.getPackageManager()).installPackage(downloads);
        // Installs the download provider and then marks it disabled by the user.
        activity.getPackageManager().setApplicationEnabledSetting(downloads.packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);

        download();
        // With the provider disabled, no listener call is made; a dialog is shown instead.
        assertEquals(List.of(), events);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is expected to open the provider's app details screen in Settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.android.providers.downloads", settings.getDataString());
    }

    @Test
    public void errorCodesGiveTheirMessages() {
        Context context = activity;
        // These are DownloadManager's reason codes: 1 is PAUSED_WAITING_TO_RETRY, 4
        // PAUSED_UNKNOWN, 1001 ERROR_FILE_ERROR, 1006 ERROR_INSUFFICIENT_SPACE and 1009
        // ERROR_FILE_ALREADY_EXISTS.
        assertEquals(context.getString(R.string.message_waiting_for_retry), DownloadErrorHandler.getErrorMessage(1, context));
        assertEquals(context.getString(R.string.message_paused_uknown), DownloadErrorHandler.getErrorMessage(4, context));
        assertEquals(context.getString(R.string.error_file), DownloadErrorHandler.getErrorMessage(1001, context));
        assertEquals(context.getString(R.string.error_insufficient_space), DownloadErrorHandler.getErrorMessage(1006, context));
        assertEquals(context.getString(R.string.already_downloaded), DownloadErrorHandler.getErrorMessage(1009, context));
        // 1003 has no message of its own and gets the unknown-error text.
        assertEquals(context.getString(R.string.error_unknown), DownloadErrorHandler.getErrorMessage(1003, context));
        // Without a context no string can be looked up, and null comes back.
        assertEquals(null, DownloadErrorHandler.getErrorMessage(1001, null));
    }

    @Test
    public void theProgressIsInWholePercentAndZeroWhileTheSizeIsUnknown() {
        // Each row of the cursor holds a status, the bytes so far, the total size and a reason:
        // one row per case.
        String[] columns = {DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_REASON};
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(new Object[]{DownloadManager.STATUS_RUNNING, 1500, 4000, 0});
        cursor.addRow(new Object[]{DownloadManager.STATUS_RUNNING, 1500, 0, 0});
        cursor.moveToFirst();
        // 1500 of 4000 bytes is 37.5 percent, cut down to the whole number 37.
        assertEquals(37, DownloadState.fromCursor(cursor).getPercentage());
        cursor.moveToNext();
        // A total of 0 means the size is not yet known, and the percentage is expected to be 0
        // rather than the result of dividing by zero.
        assertEquals(0, DownloadState.fromCursor(cursor).getPercentage());
    }
}
