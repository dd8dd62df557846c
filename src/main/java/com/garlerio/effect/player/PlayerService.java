/*
 * Android service, both bound and started, that plays a playlist of Playable items through its own
 * MediaPlayer. A PlaybackController handles audio focus, the pause state and shuffle/repeat.
 * Clients bind through MusicBinder and supply the list with setPlaylist and a PlayerView with
 * setPlayerView; notification buttons arrive as start commands carrying the ACTION_* strings.
 * playCurrent resets the player and prepares the item at currentIndex asynchronously. onPrepared
 * then starts playback through the controller and refreshes the view and the foreground
 * notification, and onCompletion advances with playNext. currentIndex is the shared cursor that
 * navigation, removal and playlist replacement update.
 */
package com.garlerio.effect.player;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.View;
import android.widget.Toast;

import com.garlerio.effect.models.Playable;
import com.garlerio.effect.support.widget.PlayerView;
import com.garlerio.effect.utils.Logger;

import java.util.ArrayList;
import java.util.Random;

public class PlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, PlaybackController.UiCallback {


    /**
     * NotificationHelper puts these strings on its button intents, and handleIntent matches them.
     */
    public final static String ACTION_PLAY_PAUSE = "action.play.pause",
            ACTION_STOP = "action.stop",
            ACTION_NEXT = "action.next",
            ACTION_PREVIOUS = "action.prev";
    /**
     * Hands clients this service instance directly, so callers must run in the same process.
     */
    private final IBinder binder = new MusicBinder();

    /**
     * The caller's list is stored, not copied, so removeSong also changes the caller's list.
     */
    private ArrayList<? extends Playable> playlist;
    private MediaPlayer mediaPlayer;
    private int currentIndex;

    private PlaybackController playbackController;

    private PlayerView playerView;
    private OnSongChangeListener songChangeListener;

    private boolean remote;

    private View.OnClickListener previousClickListener = v -> playPrevious();

    private View.OnClickListener nextClickListener = v -> playNext();

    /**
     * The PlayerView redraws its icons after the toggle, since the controller's flags change
     * together.
     */
    private View.OnClickListener shuffleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playbackController == null || playerView == null) return;
            playbackController.toggleShuffle();
            playerView.updateShuffleRepeatIcons();
        }
    };

    private View.OnClickListener repeatClickListener = v ->  {
        if (playbackController == null || playerView == null) return;
        playbackController.toggleRepeat();
        playerView.updateShuffleRepeatIcons();
    };

    @Override
    public void onCreate() {
        super.onCreate();
        currentIndex = 0;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        // The controller shares this MediaPlayer, so its start and pause act on whatever
        // playCurrent prepared.
        playbackController = new PlaybackController(mediaPlayer, audioManager);
        // Every playback change reported by the controller leads to updateUi.
        playbackController.setCallback(this);
        configurePlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // Without an override the default return asks the system to restart the service after it
        // is killed; a restart delivers a null intent, which handleIntent ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if (action == null) return;
        switch (action) {
            case ACTION_PLAY_PAUSE:
                playbackController.togglePlayback();
                // updateUi rebuilds the notification so its play/pause icon follows the new state.
                updateUi();
                break;
            case ACTION_NEXT:
                playNext();
                updateUi();
                break;
            case ACTION_PREVIOUS:
                playPrevious();
                updateUi();
                break;
            case ACTION_STOP:
                stopPlayback();
                // Only the view is refreshed, since stopPlayback has already removed the
                // notification.
                updateView();
                break;
        }
    }

    private void stopPlayback() {
        // A paused player is not stopped here, but onDestroy releases it once the service ends.
        if (playbackController.isPlaying())
            playbackController.release();
        // true also removes the notification.
        stopForeground(true);
        stopSelf();
    }

    private void configurePlayer() {
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (playerView != null)
            playerView.stopProgressUpdates();
        // Playback stops here; the player is released in onDestroy, as a started service still
        // takes the notification's buttons.
        if (mediaPlayer != null)
            mediaPlayer.stop();
        // false means a later bind goes through onBind again, with no onRebind call.
        return false;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null)
            mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only a completion past position 0 advances; one reported at position 0 leaves the list
        // where it is.
        if (mp.getCurrentPosition() > 0) {
            mp.reset();
            playNext();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (playbackController != null)
            playbackController.start();
        updateUi();
        // Remote items report onSongChanged here, once prepared; local items report it earlier, in
        // playCurrent.
        if (remote && songChangeListener != null)
            songChangeListener.onSongChanged(playlist.get(currentIndex));
    }

    public void playNext() {
        if (playlist == null || playbackController == null) return;
        // Cleared so the start in onPrepared actually plays the next item.
        playbackController.paused = false;
        // Repeat replays the same index, and shuffle picks a different one. Otherwise the index
        // wraps: in a 3-item list, index 2 goes to 3 and then back to 0.
        if (playbackController.isRepeat()) {
            playCurrent();
            return;
        }
        if (playbackController.isShuffle()) {
            currentIndex = pickRandomIndex(currentIndex);
            playCurrent();
            return;
        }
        currentIndex++;
        if (currentIndex >= playlist.size())
            currentIndex = 0;
        playCurrent();
    }

    public void playPrevious() {
        if (playlist == null) return;
        playbackController.paused = false;
        // Wraps backwards: index 0 in a 3-item list becomes 2. An empty list gives -1, which
        // playCurrent rejects.
        if (currentIndex == 0)
            currentIndex = playlist.size() - 1;
        else
            currentIndex--;
        playCurrent();
    }

    public void playSong(Playable playable) {
        // Matching uses equals; an item not in the list leaves playback unchanged.
        int index = playlist.indexOf(playable);
        if (index != -1) {
            currentIndex = index;
            playCurrent();
        }
    }

    public void playCurrent() {
        // The reset comes first so setDataSource is allowed; for an out-of-range index the player
        // is simply left idle.
        mediaPlayer.reset();
        if (currentIndex < 0 || currentIndex > playlist.size() - 1) return;
        Playable playable = playlist.get(currentIndex);
        if (songChangeListener != null)
            if (!remote)
                songChangeListener.onSongChanged(playable);
            else {
                songChangeListener.onSongPlayed(playable);
            }
        if (playerView != null)
            playerView.setSongInfo(playable);
        try {
            Logger.logError("PlayerService",playable.getPath());
            mediaPlayer.setDataSource(playable.getPath());
            // Returns at once; onPrepared starts playback when the source is ready.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failed source is only logged; the player stays idle and does not move on to the
            // next item.
            e.printStackTrace();
        }
    }

    public void removeSong(Playable playable) {
        if (playlist == null || playable == null) return;
        int index = playlist.indexOf(playable);
        if (index < 0) return;
        // Removing an earlier entry moves currentIndex back, so it keeps pointing at the same song.
        playlist.remove(index);
        if (index < currentIndex)
            currentIndex--;
    }

    private void showNotification(Playable playable) {
        try {
            // A new helper each time means title, artist and the play/pause icon are all rebound
            // from the current state.
            NotificationHelper notificationHelper = new NotificationHelper(this, remote);
            if (playbackController!= null) notificationHelper.setPlaying(playbackController.isPlaying());
            Notification notification = notificationHelper.createNotification(playable);
            // Reposting under the same id replaces the previous notification instead of adding
            // one.
            startForeground(notificationHelper.getNotificationId(), notification);
        } catch (Exception e) {
            // Failures only show a toast; playback continues without a foreground notification.
            Toast.makeText(this, "Unable to start foreground player view", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return playbackController != null && playbackController.isPlaying();
    }

    public void clearPaused() {
        if (playbackController != null)
            playbackController.paused = false;
    }

    public Playable getCurrentSong() {
        if (playlist == null || playlist.isEmpty()) return null;
        if (currentIndex < 0 || currentIndex >= playlist.size())
            return null;
        return playlist.get(currentIndex);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    private int pickRandomIndex(int exceptIndex) {
        // Lists of zero or one item give index 0.
        if (playlist == null || playlist.size() <= 1) return 0;
        // Draws uniformly and retries until the draw differs from exceptIndex; with 2 items and
        // exceptIndex 0, each try has a one-in-two chance of giving 1.
        int rand = new Random().nextInt(playlist.size());

        //don't play random same song twice
        if (rand == exceptIndex) return pickRandomIndex(exceptIndex);

        return rand;
    }

    public void setPlayerView(PlayerView playerView) {
        // Needs a non-null view, as bindPlayerView calls into it directly.
        this.playerView = playerView;
        bindPlayerView();
    }

    private void bindPlayerView() {
        playerView.setPlaybackController(playbackController);
        playerView.setNextPreviousListeners(nextClickListener, previousClickListener);
        playerView.setRepeatShuffleListeners(repeatClickListener, shuffleClickListener);
    }

    private void updateView() {
        if (playerView == null) return;
        playerView.invalidate();
    }

    public void setPlaylist(ArrayList<? extends Playable> playlist) {
        Playable keep = null;
        // Keeps the same song playing when the list changes: old [A, B, C] at index 1 (B) with a
        // new list [B, C] gives index 0. If that song is missing from the new list, currentIndex
        // is left as it was.
        if (this.playlist != null && currentIndex >= 0 && currentIndex < this.playlist.size())
            keep = this.playlist.get(currentIndex);
        this.playlist = playlist;
        if (this.playlist != null && keep != null && this.playlist.indexOf(keep) != -1)
            currentIndex = this.playlist.indexOf(keep);
    }

    public PlaybackController getPlaybackController() {
        return playbackController;
    }

    public void updateUi() {
        updateView();
        updateNotification();
    }

    private void updateNotification() {
        // Skips the notification when there is no valid current item.
        if (playlist == null || playbackController == null) return;
        if (currentIndex < 0 || currentIndex >= playlist.size()) return;
        if (playlist.get(currentIndex) == null) return;
        showNotification(playlist.get(currentIndex));
    }

    @Override
    public void onPlaybackChanged() {
        updateUi();
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public void setSongChangeListener(OnSongChangeListener songChangeListener) {
        this.songChangeListener = songChangeListener;
    }

    public interface OnSongChangeListener {
        void onSongChanged(Playable playable);
        void onSongPlayed(Playable playable);
    }

    /**
     * Returned from onBind so clients can call the service's public methods.
     */
    public class MusicBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }
}
