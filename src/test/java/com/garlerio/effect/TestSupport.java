package com.garlerio.effect;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.garlerio.effect.models.DownloadResponse;
import com.garlerio.effect.vendor.SQLDatabaseAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device and the servers do in the tests: the stand-in server on base_url's port and 443, waiting
 * for background work, finishing a DownloadManager download and storing downloads.
 */
public class TestSupport {

    /**
     * Each test has its own app data, while the database helper is held for the whole process.
     */
    public static void forgetDatabase() throws ReflectiveOperationException {
        Field instance = Class.forName(SQLDatabaseAdapter.class.getName() + "$SQLHelper").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void startServer() throws IOException, GeneralSecurityException {
        try {
            StandInServer.start(8765);
        } catch (BindException alreadyRunning) {
            // started by an earlier test of this run
        }
    }

    /**
     * Runs the main looper until the condition holds, while background threads do their work.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static ShadowDownloadManager.ShadowRequest lastDownload() {
        DownloadManager manager = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        long id = -1;
        Cursor cursor = manager.query(new DownloadManager.Query());
        while (cursor.moveToNext())
            id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        return shadowOf(shadowOf(manager).getRequest(id));
    }

    /**
     * Plays the download manager: the last enqueued download ends with its file in place.
     */
    public static File completeLastDownload(int status) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        ShadowDownloadManager.ShadowRequest request = lastDownload();
        long id = request.getId();
        request.setStatus(status);
        request.setTotalSize(4);
        request.setBytesSoFar(4);
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        file.createNewFile();
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // a frame's time too, so that a paused choreographer lays out what waits for it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return file;
    }

    /**
     * Stores a download whose file exists, as the app does once a download is done.
     */
    public static DownloadResponse storeDownload(String title, String id, String extension) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getExternalFilesDir(null), id + "." + extension);
        file.getParentFile().mkdirs();
        file.createNewFile();
        DownloadResponse response = new DownloadResponse(title, "Singer " + id, extension, file.getPath(), "", id);
        new SQLDatabaseAdapter(context).insertResponse(response, "mp3".equals(extension));
        return response;
    }
}
