package com.garlerio.effect.player;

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

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    private PlayerService service;
    private final ArrayList<DownloadResponse> playlist = new ArrayList<>();

    private static DownloadResponse song(String id) {
        return new DownloadResponse("Song " + id, "", "mp3", "/" + id + ".mp3", "", id);
    }

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        service = Robolectric.buildService(PlayerService.class).create().get();
        playlist.addAll(List.of(song("a"), song("b")));
        service.setPlaylist(playlist);
        service.playSong(song("b"));
    }

    @Test
    public void repeatPlaysTheSameSongAndShuffleAnother() {
        service.getPlaybackController().toggleRepeat();
        service.playNext();
        assertEquals("b", service.getCurrentSong().getId());

        service.getPlaybackController().toggleShuffle();
        service.playNext();
        assertEquals("a", service.getCurrentSong().getId());
        service.playNext();
        assertEquals("b", service.getCurrentSong().getId());
    }

    @Test
    public void aNewPlaylistKeepsTheCurrentSongAndRemovingASongKeepsTheIndex() {
        ArrayList<DownloadResponse> longer = new ArrayList<>(List.of(song("c"), song("a"), song("b")));
        service.setPlaylist(longer);
        assertEquals("b", service.getCurrentSong().getId());

        service.removeSong(song("c"));
        assertEquals(List.of(song("a"), song("b")), longer);
        // The index stays at 2, past the end of the shorter list.
        assertEquals(null, service.getCurrentSong());
    }
}
