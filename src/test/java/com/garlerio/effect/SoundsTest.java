/*
 * Checks the tags screen of MainActivity and SoundActivity's list of sounds for one tag page, both
 * loaded from the local test server. Rows are bound through fresh view holders, and each row's
 * animation view shows its playing state. The shared Player is released before each test. Where an
 * animation runs, the choreographer is paused, so the looper clock moves only through explicit
 * idles and the timings in the asserts hold.
 */
package com.garlerio.effect;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.garlerio.effect.activities.MainActivity;
import com.garlerio.effect.activities.SoundActivity;
import com.garlerio.effect.fragments.TagsFragment;
import com.garlerio.effect.models.DownloadResponse;
import com.garlerio.effect.player.Player;
import com.garlerio.effect.vendor.SQLDatabaseAdapter;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Sound tags screen and the sounds of a tag page of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundsTest {
    /**
     * The page a rain tag opens; its loaded list holds two sounds.
     */
    private static final String TAG_PAGE = "https://freesound.org/tags/rain";

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetDatabase();
        TestSupport.startServer();
        // the device creates the providers of the manifest: Picasso's gives Picasso.get() its context
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each test starts without the shared Player, as a new process does.
        Player.getInstance(RuntimeEnvironment.getApplication()).release();
    }

    @Test
    public void theTagCloudListsTheTagsAndATagOpensItsSounds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TagsFragment tags = (TagsFragment) activity.getSupportFragmentManager().getFragments().get(3);
        RecyclerView cloud = tags.getView().findViewById(R.id.recycler);
        // Tags load asynchronously, so the test waits for the adapter before counting.
        TestSupport.await(() -> cloud.getAdapter() != null);
        assertEquals(2, cloud.getAdapter().getItemCount());
        assertEquals("wind", ((TextView) row(cloud, 1).findViewById(R.id.textview_tag_title)).getText().toString());

        // Row 0 is rain: clicking it passes its page URL and title to SoundActivity.
        row(cloud, 0).performClick();
        Intent sounds = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoundActivity.class.getName(), sounds.getComponent().getClassName());
        assertEquals(TAG_PAGE, sounds.getStringExtra("url"));
        assertEquals("rain", sounds.getStringExtra("title"));
    }

    @Test
    public void aTagPageThatDoesNotLoadIsReported() {
        Robolectric.buildActivity(SoundActivity.class,
                SoundActivity.createIntent(RuntimeEnvironment.getApplication(), "https://freesound.org/tags/nothing", "nothing")).setup();
        // The nothing tag page does not load, and the activity reports this with the error_null
        // toast.
        TestSupport.await(() -> RuntimeEnvironment.getApplication().getString(R.string.error_null).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static SoundActivity openRainSounds() {
        return Robolectric.buildActivity(SoundActivity.class,
                SoundActivity.createIntent(RuntimeEnvironment.getApplication(), TAG_PAGE, "rain")).setup().get();
    }

    private static RecyclerView loadedList(SoundActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Waits until an adapter is set, which happens only after the page has loaded.
        TestSupport.await(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void soundsOfATagAreListedPlayedAndDownloaded() throws Exception {
        SoundActivity activity = openRainSounds();
        RecyclerView list = loadedList(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Rain on a tin roof", ((TextView) row(list, 0).findViewById(R.id.textview_song_title)).getText().toString());

        // The row's endless animation would otherwise move the clock on to the end of the sound.
        ShadowChoreographer.setPaused(true);
        // 1000 ms long with a 200 ms preparation delay: at 300 ms it is playing, and by 1300 ms it
        // has ended.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://freesound.org/files/tin_roof.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 200));
        row(list, 0).findViewById(R.id.imageview_play).performClick();
        // Right after the click the sound is still preparing, so the indicator runs at 1x.
        assertEquals(1f, indicator(list, 0).getSpeed(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2.5f, indicator(list, 0).getSpeed(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the sound ends the indicator hides and the row's controls show again.
        assertEquals(null, indicator(list, 0));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.layoutcontrols).getVisibility());

        row(list, 1).findViewById(R.id.imageview_download).performClick();
        // Completing the download stores the sound as a song.
        TestSupport.completeLastDownload(DownloadManager.STATUS_SUCCESSFUL);
        DownloadResponse stored = new SQLDatabaseAdapter(activity).loadMusic(false).get(0);
        assertEquals("Thunder and rain", stored.getTitle());
        // A finished download sets the activity's result to RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aSoundChosenWhileAnotherIsLoadingIsTheOneThatPlays() {
        // EMULATE makes calls in an invalid state behave as on a device, reporting errors, rather
        // than throwing inside the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        RecyclerView list = loadedList(openRainSounds());
        ShadowChoreographer.setPaused(true);
        // Tin roof lasts 5000 ms and thunder 500 ms, both with 200 ms preparation, so whichever
        // has ended by 1300 ms shows which one played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://freesound.org/files/tin_roof.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 200));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://freesound.org/files/thunder_rain.mp3"), new ShadowMediaPlayer.MediaInfo(500, 200));
        row(list, 0).findViewById(R.id.imageview_play).performClick();
        // Thunder is chosen while tin roof is still preparing.
        row(list, 1).findViewById(R.id.imageview_play).performClick();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // By 300 ms only the second row is active: the first was dropped.
        assertEquals(null, indicator(list, 0));
        assertEquals(2.5f, indicator(list, 1).getSpeed(), 0);
        // the short sound ends; the long one would still be playing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, indicator(list, 1));
    }

    private static View row(RecyclerView list, int position) {
        // Binds a new holder of view type 0 at the position; the view is not attached to the list.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Visible while the row is active: at 1x while buffering, at 2.5x while playing.
     */
    private static LottieAnimationView indicator(RecyclerView list, int position) {
        LottieAnimationView animation = row(list, position).findViewById(R.id.animation);
        // Returning null for a hidden view lets a test assert that a row is idle with one equality
        // check.
        return animation.getVisibility() == View.VISIBLE ? animation : null;
    }
}
