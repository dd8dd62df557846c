/*
 * Runs PlayerActivity against a PlayerService built directly by Robolectric and bound through the
 * application's shadow, so the activity's bind reaches that same instance. setUp stores three mp3
 * downloads and registers each path, plus the remote URL, as 60-second media with
 * ShadowMediaPlayer so playback can prepare. Tests start the activity with an intent marked local
 * or remote, then drive the player view's controls or the service's notification actions and read
 * titles, icons and the service's state. Each action is followed by a 100 ms main-looper idle so
 * posted updates land before the asserts.
 */
package com.garlerio.effect;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlerio.effect.activities.PlayerActivity;
import com.garlerio.effect.models.DownloadResponse;
import com.garlerio.effect.player.PlayerService;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PlayerActivity bound to PlayerService, over the stored downloads or one remote song.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Also registered as media in setUp, so the remote test can play it without fetching anything.
     */
    private static final String REMOTE_URL = "http://localhost:8765/files/rain_over_lisbon.mp3";
    private final Application app = RuntimeEnvironment.getApplication();
    private PlayerService service;
    private PlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetDatabase();
        // Gives Picasso its context before any view loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The playing row's endless animation would otherwise move the clock on song after song.
        ShadowChoreographer.setPaused(true);
        for (String id : new String[]{"p1", "p2", "p3"})
            media(TestSupport.storeDownload("Song " + id, id, "mp3").getPath());
        media(REMOTE_URL);
        service = Robolectric.buildService(PlayerService.class).create().get();
        // Any bind to PlayerService in the app now gets this service's binder, so the activity and
        // the test share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(null));
    }

    private static void media(String path) {
        // 60000 ms long with no preparation delay, so prepare completes at once and a seek to
        // 30000 is in range.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        // Advances the clock 100 ms rather than idling until empty, so repeating posted work
        // cannot keep the looper running forever.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * A view of PlayerView; the playlist's rows use some of the same ids.
     */
    private <T extends View> T control(int id) {
        return activity.findViewById(R.id.playerview).findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>control(id).getText().toString();
    }

    private void click(int id) {
        control(id).performClick();
        idle();
    }

    private int icon(int id) {
        // Compares icons by the resource id the drawable was created from.
        return shadowOf(this.<ImageView>control(id).getDrawable()).getCreatedFromResId();
    }

    private void notificationButton(String action) {
        // The action arrives through onStartCommand, the same path a notification button takes;
        // flags 0, start id 1.
        service.onStartCommand(new Intent(app, PlayerService.class).setAction(action), 0, 1);
        idle();
    }

    @Test
    public void localStartPlaysTheChosenDownloadWithItsNotificationAndControls() {
        // The downloads come newest first: p3, p2, p1.
        start(new Intent(app, PlayerActivity.class).putExtra("remote", false).putExtra("id", "p2"));
        assertEquals("Song p2", text(R.id.textview_song_title));
        assertEquals("Singer p2", text(R.id.textview_singer));
        assertTrue(service.isPlaying());
        // Queue index 1 is p2 in newest-first order.
        assertTrue(((App) app).getQueue().get(1).isPlaying());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Tapping the notification reopens the player on the current song's id.
        assertEquals("p2", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("id"));
        assertEquals(R.drawable.ic_pause, icon(R.id.imageview_play));

        click(R.id.imageview_play);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_play, icon(R.id.imageview_play));
        click(R.id.imageview_play);
        assertTrue(service.isPlaying());

        // Next moves down the list from p2 to p1, then wraps from the end to p3; previous goes
        // back to p1.
        click(R.id.imageview_next);
        assertEquals("Song p1", text(R.id.textview_song_title));
        click(R.id.imageview_next);
        assertEquals("Song p3", text(R.id.textview_song_title));
        click(R.id.imageview_previous);
        assertEquals("Song p1", text(R.id.textview_song_title));

        SeekBar seekBar = control(R.id.seekbar_player);
        // Calls the listener as a user drag would (fromUser true); 30000 ms is half the registered
        // 60000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        idle();
        assertEquals(30000, service.getPlaybackController().getCurrentPosition());

        // Shuffle and repeat exclude each other: turning repeat on shows shuffle inactive again.
        click(R.id.imageview_shuffle);
        assertEquals(R.drawable.ic_shuffle_active, icon(R.id.imageview_shuffle));
        click(R.id.imageview_repeat);
        assertEquals(R.drawable.ic_repeat_active, icon(R.id.imageview_repeat));
        assertEquals(R.drawable.ic_shuffle, icon(R.id.imageview_shuffle));

        // The notification's buttons send their actions to the service.
        notificationButton(PlayerService.ACTION_NEXT);
        // With repeat on, next keeps the current song p1, while previous below still moves to p2.
        assertEquals("Song p1", text(R.id.textview_song_title));
        notificationButton(PlayerService.ACTION_PLAY_PAUSE);
        assertFalse(service.isPlaying());
        notificationButton(PlayerService.ACTION_PREVIOUS);
        assertEquals("Song p2", text(R.id.textview_song_title));
        notificationButton(PlayerService.ACTION_STOP);
        // Stop ends the foreground state and stops the service itself.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void remoteStartPlaysTheOneSongOfItsJson() {
        // The remote song comes as JSON in an extra keyed by DownloadResponse's class name; its
        // url becomes the song's path.
        String json = "{\"title\":\"Rain Over Lisbon\",\"id\":\"r1\",\"extension\":\"mp3\",\"url\":\"" + REMOTE_URL + "\"}";
        start(new Intent(app, PlayerActivity.class).putExtra("remote", true).putExtra("id", "r1")
                .putExtra(DownloadResponse.class.getName(), json));

        assertEquals("Rain Over Lisbon", text(R.id.textview_song_title));
        assertTrue(service.isPlaying());
        assertEquals(REMOTE_URL, service.getCurrentSong().getPath());
        // A remote play does not load the downloads into the queue.
        assertTrue(((App) app).getQueue().isEmpty());
    }
}
