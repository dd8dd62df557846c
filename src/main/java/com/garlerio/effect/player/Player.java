/*
 * Plays a single Sound streamed from its download URL with one MediaPlayer, held as a process-wide
 * instance by getInstance. It reports progress to one PlayerListener through onLoading, onReady,
 * onError and onCompletion. play stops any sound in progress; prepare then resets the player and
 * prepares the new URL asynchronously, and onPrepared starts it. release frees the MediaPlayer and
 * clears the instance so the next getInstance builds a new player, while reset only returns the
 * player to idle.
 */
package com.garlerio.effect.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.garlerio.effect.models.Sound;
import com.garlerio.effect.utils.Logger;

public class Player implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Created lazily without locking; the Context passed on later getInstance calls is ignored.
     */
    private static Player instance;

    private MediaPlayer mediaPlayer;

    private Sound currentSound;
    private PlayerListener listener;

    public Player(Context context) {
        setupPlayer(context);
    }

    public static Player getInstance(Context context) {
        if (instance == null) {
            instance = new Player(context);
        }
        return instance;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private void setupPlayer(Context context) {
        mediaPlayer = new MediaPlayer();
        // A partial wake lock keeps the CPU running during playback with the screen off.
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    private void prepare(String url, PlayerListener listener) {
        // A null listener keeps the previous one, which then receives the events for the new
        // sound.
        if (listener != null) {
            this.listener = listener;
            listener.onLoading(currentSound);
        }
        Logger.logError("Player,", "Link: " + url);
        try {
            // A sound still preparing is dropped, so the player takes the new source.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // Returns at once; onPrepared or onError follows from the player.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures of setDataSource or prepareAsync report onError for the new currentSound.
            if (this.listener != null)
                this.listener.onError(currentSound);
        }
    }

    public void play(Sound sound, PlayerListener listener) {
        if (sound == null) return;
        // A sound still playing is stopped and its completion reported, to the listener that
        // heard it start, before currentSound changes.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            if (this.listener != null)
                this.listener.onCompletion(currentSound);
        }
        // Set before prepare, so onLoading and later events name the new sound.
        currentSound = sound;
        prepare(sound.getDownloadUrl(), listener);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (listener != null)
            listener.onReady(currentSound);
        // The listener hears onReady before playback actually starts.
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null)
            listener.onCompletion(currentSound);
        // Returning to idle lets the next play set a data source.
        mp.reset();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null)
            listener.onError(currentSound);
        // Returning false makes MediaPlayer also call onCompletion, so the listener gets both
        // onError and onCompletion.
        return false;
    }

    public void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
        }
        // The next getInstance builds a fresh player, since this MediaPlayer can't be used after
        // release.
        instance = null;
    }

    public void reset() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            // Completion is reported even if nothing was playing.
            if (listener != null)
                listener.onCompletion(currentSound);
        }
    }

    public interface PlayerListener {
        void onLoading(Sound sound);

        void onReady(Sound sound);

        void onError(Sound sound);

        void onCompletion(Sound sound);
    }
}
