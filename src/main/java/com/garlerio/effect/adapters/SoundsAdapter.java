/*
 * Lists sounds with a thumbnail, a title, and either a play/download controls row or, while a
 * sound is buffering or playing, an animation in its place. As a Player.PlayerListener it keeps
 * the playing and buffering flags on the Sound objects in items in step with the player. onLoading
 * and onReady clear every flagged sound, then mark the matching one buffering or playing. onError
 * clears all of them, and onCompletion clears only the finished one. Each flag change is followed
 * by a notify so bindHolder redraws the row from the flags. Taps on the row, play and download go
 * to the registered listener.
 */
package com.garlerio.effect.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.garlerio.effect.R;
import com.garlerio.effect.models.Sound;
import com.garlerio.effect.player.Player;
import com.garlerio.effect.support.BaseAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SoundsAdapter extends BaseAdapter<Sound> implements Player.PlayerListener {
    private OnSoundClickListener clickListener;

    public SoundsAdapter(ArrayList items, int layoutRes, Context context) {
        super(items, layoutRes, context);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindHolder((SoundViewHolder) holder, (Sound) item);
    }

    protected SoundViewHolder newViewHolder(View parent, int viewType) {
        return new SoundViewHolder(parent);
    }


    protected void bindHolder(SoundViewHolder holder, final Sound sound) {
        holder.animationView.setRepeatCount(LottieDrawable.INFINITE);
        // The speed is 2.5x only while playing, so buffering rows run at normal speed; if both
        // flags are set, the loading animation is chosen.
        holder.animationView.setSpeed(sound.isPlaying() ? 2.50f : 1f);

        if (sound.isBuffering()) {
            holder.animationView.setAnimation("lottie/loading.json");
        } else if (sound.isPlaying()) {
            holder.animationView.setAnimation("lottie/volume_indicator.json");
        }

        if (sound.isPlaying() || sound.isBuffering()) {
            holder.animationView.playAnimation();
        }

        holder.animationView.setVisibility(sound.isPlaying() || sound.isBuffering() ? View.VISIBLE : View.GONE);
        // The controls and the animation are never visible together, so a busy row offers no play
        // or download button.
        holder.controlsLayout.setVisibility(sound.isPlaying() || sound.isBuffering() ? View.GONE : View.VISIBLE);
        holder.titleView.setText(sound.getTitle());

        Picasso.get().load(sound.getImageUrl()).into(holder.thumbView);

        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null)
                clickListener.onItemClick(sound);
        });

        holder.playView.setOnClickListener(v -> {
            if (clickListener != null)
                clickListener.onPlayClick(sound);
        });

        holder.downloadView.setOnClickListener(v -> {
            if (clickListener != null)
                clickListener.onDownloadClick(sound);
        });
    }

    @Override
    public void onLoading(Sound sound) {
        if (items == null || sound == null)
            return;

        // Only rows that were busy are cleared and notified, so idle rows are not rebound.
        // Example: sound 0 playing and onLoading for sound 3 notifies rows 0 and 3, leaving row 3
        // showing the loading animation.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isPlaying() || items.get(i).isBuffering()) {
                items.get(i).setPlaying(false);
                items.get(i).setBuffering(false);
                notifyItemChanged(i);
            }
        }

        int index = items.indexOf(sound);

        if (index == -1)
            return;

        items.get(index).setBuffering(true);
        notifyItemChanged(index);
    }

    @Override
    public void onReady(Sound sound) {
        if (items == null || sound == null)
            return;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isPlaying() || items.get(i).isBuffering()) {
                items.get(i).setPlaying(false);
                items.get(i).setBuffering(false);
                notifyItemChanged(i);
            }
        }

        // A sound not found by equals leaves every row idle after the clearing above.
        int index = items.indexOf(sound);

        if (index == -1)
            return;

        items.get(index).setPlaying(true);
        notifyItemChanged(index);
    }

    @Override
    public void onError(Sound sound) {
        if (items == null || sound == null)
            return;

        // Null entries are skipped; every other sound is cleared whether or not it matches, and
        // the whole list is redrawn because any row may have changed.
        for (Sound item : items) {
            if (item == null)
                continue;

            item.setPlaying(false);
            item.setBuffering(false);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onCompletion(Sound sound) {
        if (items == null || sound == null)
            return;

        // Unlike onLoading and onReady, this leaves other rows as they are; a missing or null
        // entry means nothing happens.
        int index = items.indexOf(sound);

        if (index < 0 || items.get(index) == null)
            return;

        items.get(index).setBuffering(false);
        items.get(index).setPlaying(false);
        notifyItemChanged(index);
    }

    public void setClickListener(OnSoundClickListener clickListener) {
        this.clickListener = clickListener;
    }


    class SoundViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private LottieAnimationView animationView;
        private ImageView playView, thumbView, downloadView;
        private LinearLayout controlsLayout;

        public SoundViewHolder(View itemView) {
            super(itemView);
            animationView = itemView.findViewById(R.id.animation);
            titleView = itemView.findViewById(R.id.textview_song_title);
            thumbView = itemView.findViewById(R.id.imageview_thumb);
            playView = itemView.findViewById(R.id.imageview_play);
            downloadView = itemView.findViewById(R.id.imageview_download);
            controlsLayout = itemView.findViewById(R.id.layoutcontrols);
        }
    }

    public interface OnSoundClickListener {
        void onItemClick(Sound sound);

        void onPlayClick(Sound sound);

        void onDownloadClick(Sound sound);
    }

}
