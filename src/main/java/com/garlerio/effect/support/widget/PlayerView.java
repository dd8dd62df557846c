/*
 * Hosts a music player's controls (seek bar, play/pause, next/previous, repeat/shuffle, title and
 * artist) and keeps them in step with a PlaybackController. After inflation it looks up its child
 * views by id and wires the play button and seek bar; the host then supplies the controller and
 * the button listeners. Each call to invalidate() re-reads the controller to refresh the icons and
 * to start or stop progressUpdater, which re-posts itself while playing. The seekingTouch flag is
 * shared by the seek bar listener and the updater so a drag is not overwritten by playback
 * position.
 */
package com.garlerio.effect.support.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlerio.effect.R;
import com.garlerio.effect.models.Playable;
import com.garlerio.effect.player.PlaybackController;

public class PlayerView extends RelativeLayout {

    /**
     * True only between the start and end of a user drag; while set, updateProgress leaves the
     * seek bar alone and the updater stops rescheduling.
     */
    private boolean seekingTouch = false;
    private boolean pendingFlag = false;
    private View.OnClickListener previousListener;
    private View.OnClickListener nextListener;
    private ImageView nextButton;
    private ImageView previousButton;
    private View.OnClickListener repeatListener;
    private View.OnClickListener shuffleListener;
    private TextView songTitleView;
    private TextView singerView;
    private ImageView repeatButton;
    private ImageView shuffleButton;
    private PlaybackController playbackController;
    private ImageView playButton;
    private SeekBar seekBar;

    private final View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks before setPlaybackController do nothing.
            if (playbackController == null) return;
            playbackController.togglePlayback();
        }
    };
    private final SeekBar.OnSeekBarChangeListener seekBarListener =
            new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    seekingTouch = true;
                    // Stopping the loop keeps the thumb from jumping back under the user's finger.
                    removeCallbacks(progressUpdater);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Cleared before updateProgress, which would otherwise return early and skip
                    // the refresh.
                    seekingTouch = false;
                    updateProgress();
                    updatePlayButtonImage();
                    // Restarts the loop; if playback is paused it runs once and does not re-post.
                    post(progressUpdater);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // updateProgress's own setProgress also lands here with fromUser false, so
                    // this guard keeps the updater from seeking the player. Since the max is the
                    // duration, progress is a position passed straight to seekTo.
                    if (!fromUser) return;
                    if (playbackController == null) return;
                    playbackController.seekTo(progress);
                }
            };

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int position = updateProgress();
            // reschedule for the next full second of playback
            if (seekingTouch || playbackController == null) return;
            if (!playbackController.isPlaying()) return;
            // Example: at position 2350 the delay is 650, so the next run lands at 3000.
            postDelayed(progressUpdater, 1000 - position % 1000);
        }
    };

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        // Views must be found before listeners are bound; an id missing from the layout leaves its
        // field null, which every method tolerates.
        findViews();
        bindPlayListeners();
    }

    private void bindPlayListeners() {
        if (playButton != null) {
            playButton.requestFocus();
            playButton.setOnClickListener(playPauseListener);
        }

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }
    }

    private void findViews() {
        seekBar = findViewById(R.id.seekbar_player);
        songTitleView = findViewById(R.id.textview_song_title);
        singerView = findViewById(R.id.textview_singer);
        nextButton = findViewById(R.id.imageview_next);
        previousButton = findViewById(R.id.imageview_previous);
        playButton = findViewById(R.id.imageview_play);
        repeatButton = findViewById(R.id.imageview_repeat);
        shuffleButton = findViewById(R.id.imageview_shuffle);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Setting the controller alone changes nothing on screen; icons and the progress loop
        // follow it only on the next invalidate().
        updatePlayButtonImage();
        updateProgressUpdates();
        updateShuffleRepeatIcons();
    }

    public void setSongInfo(Playable playable) {
        // Does nothing if either text view is absent or playable is null.
        if (singerView == null || songTitleView == null || playable == null) return;
        singerView.setText(playable.getArtist());
        songTitleView.setText(playable.getTitle());
    }

    public void setNextPreviousListeners(View.OnClickListener nextListener, View.OnClickListener previousListener) {
        this.nextListener = nextListener;
        this.previousListener = previousListener;
        // A null listener disables its button but the button is still made visible below.
        bindNextPreviousButtons();
        if (nextButton != null) {
            nextButton.setVisibility(View.VISIBLE);
        }
        if (previousButton != null) {
            previousButton.setVisibility(View.VISIBLE);
        }
    }

    public void setRepeatShuffleListeners(View.OnClickListener repeatListener, View.OnClickListener shuffleListener) {
        this.repeatListener = repeatListener;
        this.shuffleListener = shuffleListener;
        bindRepeatShuffleButtons();
    }

    private void bindRepeatShuffleButtons() {
        if (repeatButton != null) {
            repeatButton.setOnClickListener(repeatListener);
            // Enabled only when a listener is given, so passing null turns the button off.
            repeatButton.setEnabled(repeatListener != null);
        }

        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(shuffleListener);
            shuffleButton.setEnabled(shuffleListener != null);
        }
    }

    private void bindNextPreviousButtons() {
        if (nextButton != null) {
            nextButton.setOnClickListener(nextListener);
            nextButton.setEnabled(nextListener != null);
        }

        if (previousButton != null) {
            previousButton.setOnClickListener(previousListener);
            previousButton.setEnabled(previousListener != null);
        }
    }

    private void updateProgressUpdates() {
        if (playbackController == null || seekBar == null) return;
        if (playbackController.isPlaying()) {
            // Posted when playing and removed otherwise; the runnable keeps itself going from
            // there.
            seekBar.post(progressUpdater);
        } else {
            seekBar.removeCallbacks(progressUpdater);
        }
    }

    private void updatePlayButtonImage() {
        if (playButton == null || playbackController == null) return;
        if (playbackController.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_pause);
        } else {
            playButton.setImageResource(R.drawable.ic_play);
        }
    }

    private int updateProgress() {
        // Returns 0 with no controller or during a drag, and in both cases the updater does not
        // reschedule.
        if (playbackController == null || seekingTouch) return 0;

        int position = playbackController.getCurrentPosition();
        int duration = playbackController.getDuration();
        // Skipped when the duration is not positive; the max is reset on every call so a new
        // track's length takes effect.
        if (seekBar != null && duration > 0) {
            seekBar.setMax(duration);
            seekBar.setProgress(position);
        }
        return position;
    }

    /**
     * Handed out through the MediaPlayerControl type, which PlaybackController must implement for
     * this to compile.
     */
    public MediaController.MediaPlayerControl getPlaybackController() {
        return playbackController;
    }

    public void setPlaybackController(PlaybackController playbackController) {
        this.playbackController = playbackController;
    }

    public void stopProgressUpdates() {
        removeCallbacks(progressUpdater);
    }

    public void updateShuffleRepeatIcons() {
        // Needs both buttons and a controller; each icon switches to its active drawable when that
        // mode is on.
        if (shuffleButton == null || repeatButton == null || playbackController == null) return;
        shuffleButton.setImageDrawable(loadIcon(playbackController.isShuffle() ? R.drawable.ic_shuffle_active : R.drawable.ic_shuffle));
        repeatButton.setImageDrawable(loadIcon(playbackController.isRepeat() ? R.drawable.ic_repeat_active : R.drawable.ic_repeat));
    }

    private Drawable loadIcon(int icon) {
        return ContextCompat.getDrawable(getContext(), icon);
    }
}
