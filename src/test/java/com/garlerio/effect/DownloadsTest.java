/*
 * Drives MainActivity under Robolectric over four stored downloads, two mp3 and two mp4, and
 * checks the Downloads screen (fragment index 1) and the Videos screen (index 2): listing,
 * filtering by query, deleting files and rows, sharing, opening, rescanning the music folder and
 * the ad shown on a play. Each test starts from a forgotten database, so the rows stored in setUp
 * are the only ones. Rows are read by binding fresh view holders rather than through laid-out
 * children. Started activities are read back in order from the activity's shadow, and each
 * getNextStartedActivity call consumes one intent.
 */
package com.garlerio.effect;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garlerio.effect.activities.MainActivity;
import com.garlerio.effect.activities.PlayerActivity;
import com.garlerio.effect.fragments.DownloadsFragment;
import com.garlerio.effect.fragments.VideoFragment;
import com.garlerio.effect.models.DownloadResponse;
import com.garlerio.effect.vendor.SQLDatabaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Downloads and Videos screens over stored downloads, and the play ad they count toward.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Kept so tests can pass the same objects to fragment callbacks and read back their ids and
     * file paths; Clip is stored without a field only to make a second video.
     */
    private DownloadResponse rain, wind, video;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clears stored rows first, so the counts below (two songs, two videos) do not depend on
        // earlier tests.
        TestSupport.forgetDatabase();
        rain = TestSupport.storeDownload("Heavy Rain", "r1", "mp3");
        wind = TestSupport.storeDownload("Wind", "w1", "mp3");
        video = TestSupport.storeDownload("Rain Video", "v1", "mp4");
        TestSupport.storeDownload("Clip", "v2", "mp4");
        // Granted before the activity is built, so its start already sees storage permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The index follows the fragment manager's order, which MainActivityTest fixes as Search,
     * Downloads, Videos, Tags; 1 is Downloads and 2 is Videos.
     */
    private RecyclerView list(int screen) {
        return activity.getSupportFragmentManager().getFragments().get(screen).getView().findViewById(R.id.recycler);
    }

    /**
     * Binds a new holder of view type 0 at the position, so the row reflects the adapter's current
     * filtered data without a layout pass; the returned view is not attached to the list.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String titleOfRow(RecyclerView list, int position, int titleId) {
        return ((TextView) row(list, position).findViewById(titleId)).getText().toString();
    }

    @Test
    public void downloadsAreListedFilteredDeletedAndShared() {
        DownloadsFragment downloads = (DownloadsFragment) activity.getSupportFragmentManager().getFragments().get(1);
        ((App) activity.getApplication()).getQueue().add(rain);
        // Two, not four: the Downloads list shows only the mp3 downloads, Heavy Rain and Wind.
        assertEquals(2, list(1).getAdapter().getItemCount());

        // Upper-case RAIN still matches Heavy Rain, so the filter ignores case; Rain Video is an
        // mp4 and stays out.
        downloads.onQueryChanged("RAIN");
        assertEquals(1, list(1).getAdapter().getItemCount());
        assertEquals("Heavy Rain", titleOfRow(list(1), 0, R.id.textview_download_title));

        // Rain was put in the app's queue above so this shows the delete removes the file, the
        // filtered row, the stored row (leaving only Wind) and the queue entry.
        downloads.onDeleteClick(rain);
        assertFalse(new File(rain.getPath()).exists());
        assertEquals(0, list(1).getAdapter().getItemCount());
        assertEquals(1, new SQLDatabaseAdapter(activity).loadMusic(false).size());
        assertEquals(0, ((App) activity.getApplication()).getQueue().size());

        downloads.onShareClick(wind);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the title prefixed with "Listen to".
        assertEquals("Listen to Wind", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rowsOfASubmittedSearchOpenTheirFilesAndAnEmptyOneListsAll() {
        DownloadsFragment downloads = (DownloadsFragment) activity.getSupportFragmentManager().getFragments().get(1);
        // A submitted query filters like a changed one; row 0 is then Heavy Rain, and clicking it
        // starts an activity carrying rain's id.
        downloads.onQuerySubmitted("rain");
        row(list(1), 0).performClick();
        assertEquals(rain.getId(), shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
        // An empty submission clears the filter back to both songs.
        downloads.onQuerySubmitted("");
        assertEquals(2, list(1).getAdapter().getItemCount());

        VideoFragment videos = (VideoFragment) activity.getSupportFragmentManager().getFragments().get(2);
        videos.onQuerySubmitted("rain");
        row(list(2), 0).performClick();
        // A video row opens a chooser instead of the player.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aRescanOfTheMusicFolderStoresEveryFile() throws Exception {
        // With the two stored song files gone, the counts below are exactly the 40 files created
        // in the folder.
        new File(rain.getPath()).delete();
        new File(wind.getPath()).delete();
        // The public Music directory is used only when external storage reads as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "ZuzuMusic");
        folder.mkdirs();
        for (int i = 0; i < 40; i++)
            new File(folder, "song" + i + ".mp3").createNewFile();

        // The first load finds the 40 files by scanning; the second must match it, so no file is
        // lost or stored twice.
        assertEquals(40, new SQLDatabaseAdapter(activity).loadMusic(false).size());
        // read back from the table this time
        assertEquals(40, new SQLDatabaseAdapter(activity).loadMusic(false).size());
    }

    @Test
    public void everyThirdPlayShowsTheAdAndThePlayGoesOnWhenItIsClosed() {
        DownloadsFragment downloads = (DownloadsFragment) activity.getSupportFragmentManager().getFragments().get(1);
        // The first two plays start the player at once, each leaving one started intent to read
        // below.
        downloads.onItemClick(wind);
        downloads.onItemClick(wind);
        assertEquals(wind.getId(), shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
        assertEquals(wind.getId(), shadowOf(activity).getNextStartedActivity().getStringExtra("id"));

        // The third play starts nothing and shows the ad dialog instead.
        downloads.onItemClick(rain);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog ad = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) ad).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so the play that follows the closed ad has started before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(rain.getId(), player.getStringExtra("id"));
        // A default of true makes the check fail if the extra is missing: a local play must send
        // remote as false.
        assertFalse(player.getBooleanExtra("remote", true));
    }

    @Test
    public void videosAreListedFilteredOpenedInAPlayerAppAndDeleted() {
        VideoFragment videos = (VideoFragment) activity.getSupportFragmentManager().getFragments().get(2);
        // Two: Rain Video and Clip, the mp4 downloads.
        assertEquals(2, list(2).getAdapter().getItemCount());

        // Lower-case rain matches Rain Video but not Clip.
        videos.onQueryChanged("rain");
        assertEquals(1, list(2).getAdapter().getItemCount());
        assertEquals("Rain Video", titleOfRow(list(2), 0, R.id.textview_title));

        videos.onItemClick(video);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a view intent typed from the file's extension, mp4 giving video/mp4,
        // pointing at the stored path.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", view.getType());
        assertEquals(video.getPath(), view.getData().getPath());

        videos.onDeleteClick(video);
        assertFalse(new File(video.getPath()).exists());
        assertEquals(0, list(2).getAdapter().getItemCount());
        // One video, Clip, stays stored.
        assertEquals(1, new SQLDatabaseAdapter(activity).loadVideos().size());
    }
}
