/*
 * Drives PlaybackController's audio-focus handling against a prepared MediaPlayer that is already
 * playing, and checks when playback resumes. After a transient loss, a regained focus restarts it.
 * A full loss, or a pause the user made, keeps it stopped.
 */
package com.garlerio.effect.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {
    private PlaybackController controller;

    @Before
    public void setUp() throws Exception {
        // Registers a 60000 ms clip with zero preparation delay for this path, so that
        // setDataSource and prepare succeed on the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/song.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource("/song.mp3");
        mediaPlayer.prepare();
        controller = new PlaybackController(mediaPlayer, (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));
        // Every test starts with playback under way.
        controller.start();
    }

    @Test
    public void aTransientLossPausesUntilFocusComesBack() {
        controller.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(controller.isPlaying());
        controller.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(controller.isPlaying());
    }

    @Test
    public void aLossPausesForGood() {
        // Unlike a transient loss, this loss is expected to leave playback stopped even after
        // focus returns.
        controller.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        controller.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(controller.isPlaying());
    }

    @Test
    public void theUsersPauseOutlastsAGain() {
        // setUp already started playback, so this toggle pauses it, and the pause must outlast the
        // focus gain that follows.
        controller.togglePlayback();
        controller.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        controller.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(controller.isPlaying());
    }
}
