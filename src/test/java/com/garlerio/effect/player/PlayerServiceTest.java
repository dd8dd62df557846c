/*
 * Runs a created PlayerService over a two-song playlist, with "b" playing. The tests check how
 * playNext picks a song under repeat and shuffle, and that replacing the playlist or shrinking it
 * keeps the current song. They also check that the notification's next action still plays after
 * the screen unbinds.
 */
package com.garlerio.effect.player;

import android.content.Intent;
import android.os.Looper;

import com.garlerio.effect.models.DownloadResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    private PlayerService service;
    private final ArrayList<DownloadResponse> playlist = new ArrayList<>();

    private static DownloadResponse song(String id) {
        return new DownloadResponse("Song " + id, "", "mp3", "/" + id + ".mp3", "", id);
    }

    @Before
    public void setUp() {
        // Every data source gets a 60-second clip, so any song path can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // a call the MediaPlayer's state doesn't allow throws, as on a device
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        service = Robolectric.buildService(PlayerService.class).create().get();
        playlist.addAll(List.of(song("a"), song("b")));
        service.setPlaylist(playlist);
        // song builds a new object on each call, so finding it in the playlist relies on
        // DownloadResponse equality by value, which the list comparison in the second test also
        // shows.
        service.playSong(song("b"));
    }

    @Test
    public void repeatPlaysTheSameSongAndShuffleAnother() {
        // With repeat on, next is expected to give "b" again.
        service.getPlaybackController().toggleRepeat();
        service.playNext();
        assertEquals("b", service.getCurrentSong().getId());

        // With shuffle on, next goes from "b" to "a" and then back to "b". In a two-song list, the
        // shuffled pick is never the current song.
        service.getPlaybackController().toggleShuffle();
        service.playNext();
        assertEquals("a", service.getCurrentSong().getId());
        service.playNext();
        assertEquals("b", service.getCurrentSong().getId());
    }

    @Test
    public void aNewPlaylistOrAnEarlierSongRemovedKeepsTheCurrentSong() {
        ArrayList<DownloadResponse> longer = new ArrayList<>(List.of(song("c"), song("a"), song("b")));
        // "b" sits at index 1 in the old list and at index 2 in the new one, so the service must
        // find the current song again by its content, not by its position.
        service.setPlaylist(longer);
        assertEquals("b", service.getCurrentSong().getId());

        // Removing an entry that comes before the current song moves it down one place. The
        // service removes from the very list it was handed, as the check on longer shows.
        service.removeSong(song("c"));
        assertEquals(List.of(song("a"), song("b")), longer);
        assertEquals("b", service.getCurrentSong().getId());
    }

    @Test
    public void theNotificationsButtonsStillPlayOnceTheScreenHasUnbound() {
        // Lets the start of playback that was posted to the main looper run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        // Unbinding is expected to pause playback.
        service.onUnbind(new Intent(service, PlayerService.class));
        assertFalse(service.isPlaying());

        // The notification button arrives as an ACTION_NEXT start command. From "b" the next song
        // is "a", and playback is expected to start again.
        service.onStartCommand(new Intent(service, PlayerService.class).setAction(PlayerService.ACTION_NEXT), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a", service.getCurrentSong().getId());
        assertTrue(service.isPlaying());
    }
}
