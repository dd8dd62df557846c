/*
 * Wraps the service's MediaPlayer with audio-focus handling and shuffle/repeat flags, and
 * implements MediaPlayerControl so a controller UI can drive it. start requests permanent focus on
 * the music stream. It starts the player only when focus is granted and the public paused flag is
 * false. onAudioFocusChange pauses on loss, and calls start again on gain if a transient loss or a
 * delayed grant was recorded; those two flags are guarded by focusLock. Playback changes are
 * reported through UiCallback, which PlayerService uses to refresh its view and notification.
 */
package com.garlerio.effect.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.MediaController;

public class PlaybackController implements AudioManager.OnAudioFocusChangeListener, MediaController.MediaPlayerControl {

    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private UiCallback callback;

    private boolean repeat = false;
    private boolean shuffle = false;
    private boolean stopped = false;

    private final Object focusLock = new Object();
    private boolean focusDelayed = false;
    private boolean pausedByFocusLoss = false;

    /**
     * Public and written by PlayerService as well as togglePlayback; while it is true, start takes
     * focus but does not start the player.
     */
    public boolean paused = false;

    public PlaybackController(MediaPlayer mediaPlayer, AudioManager audioManager) {
        this.mediaPlayer = mediaPlayer;
        this.audioManager = audioManager;
    }

    /**
     * paused is set before start or pause runs, so start honours it. The callback may fire inside
     * start or pause and then again here.
     */
    public void togglePlayback() {
        if (isPlaying()) {
            paused = true;
            pause();
        } else {
            paused = false;
            start();
        }
        if (callback!=null) callback.onPlaybackChanged();
    }

    @Override
    public void start() {
        if (audioManager == null || mediaPlayer == null) return;
        int result = audioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        synchronized (focusLock) {
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // The paused check keeps a user's pause in place when focus comes back; the
                // isPlaying check avoids restarting a running player.
                if (!paused && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                if (callback!=null) callback.onPlaybackChanged();
            } else if (result == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                // Remembered so a later AUDIOFOCUS_GAIN calls start again.
                focusDelayed = true;
            }
        }
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
        // Clearing the mark means a user pause after a transient loss stops the automatic resume.
        pausedByFocusLoss = false;
        if (callback!=null) callback.onPlaybackChanged();
    }

    public void toggleShuffle() {
        // Shuffle and repeat exclude each other: turning one on turns the other off, and turning
        // the active one off leaves both off.
        shuffle = !shuffle;
        repeat = false;
    }

    public void toggleRepeat() {
        repeat = !repeat;
        shuffle = false;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        try {
            // MediaPlayer.isPlaying throws IllegalStateException in some states, such as after
            // release; any throwable is treated as not playing.
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    public void setCallback(UiCallback callback) {
        this.callback = callback;
    }

    public void release() {
        if (mediaPlayer != null) {
            // Stops and abandons focus but does not release the MediaPlayer;
            // PlayerService.onDestroy does that.
            mediaPlayer.stop();
            stopped = true;
        }
        if (audioManager != null)
            audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Other changes, such as a loss where ducking is allowed, match no case and leave playback
        // as it is.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Either we regained focus, or the delayed request was granted.
                // Resume playback.
                if (focusDelayed || pausedByFocusLoss) {
                    synchronized (focusLock) {
                        focusDelayed = false;
                        pausedByFocusLoss = false;
                    }
                    // Re-requests focus and starts playing unless the user has paused.
                    start();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // We lost focus permanently; pause playback.
                synchronized (focusLock) {
                    // A permanent loss clears both marks, so a later gain does not resume
                    // playback.
                    focusDelayed = false;
                    pausedByFocusLoss = false;
                }
                pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // For our purposes, we'll treat this the same as losing focus, though
                // we will remember the transient loss, so we know to resume
                // playback if we get focus back. pause() forgets that mark, so it comes first.
                pause();
                synchronized (focusLock) {
                    pausedByFocusLoss = true;
                    focusDelayed = false;
                }
                break;
        }
    }

    public interface UiCallback {
        void onPlaybackChanged();
    }
}
