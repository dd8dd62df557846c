/*
 * Lists audio entries and mirrors player state in each row: a loading animation while an entry is
 * buffering, a volume animation while it plays, and a play icon when it does neither. The state
 * lives in flags on the DownloadResponse objects in items. onSongPlayed and onSongChanged clear
 * the flags on every flagged entry, then set buffering or playing on the entry equal to the given
 * playable. Each changed position is notified so bindHolder redraws it. getFilter narrows rows by
 * title through displayItems, and row taps go to the registered listener.
 */
package com.garlerio.effect.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.garlerio.effect.R;
import com.garlerio.effect.models.DownloadResponse;
import com.garlerio.effect.models.Playable;
import com.garlerio.effect.player.PlayerService;
import com.garlerio.effect.support.BaseAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdapter<DownloadResponse> implements Filterable, PlayerService.OnSongChangeListener {
    private OnMusicClickListener clickListener;

    public MusicAdapter(ArrayList items, int layoutRes, Context context) {
        super(items, layoutRes, context);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindHolder((MusicViewHolder) holder, (DownloadResponse) item);
    }

    protected MusicViewHolder newViewHolder(View parent, int viewType) {
        return new MusicViewHolder(parent);
    }

    protected void bindHolder(MusicViewHolder holder, final DownloadResponse response) {
        holder.animationView.setRepeatCount(LottieDrawable.INFINITE);
        // The animation runs at 2.5x while playing and at normal speed otherwise, including while
        // only buffering.
        holder.animationView.setSpeed(response.isPlaying() ? 2.50f : 1f);

        // If both flags are set the loading animation wins; with neither set the animation is not
        // changed or started, only hidden below.
        if (response.isBuffering()) {
            holder.animationView.setAnimation("lottie/loading.json");
        } else if (response.isPlaying()) {
            holder.animationView.setAnimation("lottie/volume_indicator.json");
        }

        if (response.isPlaying() || response.isBuffering()) {
            holder.animationView.playAnimation();
        }

        holder.animationView.setVisibility(response.isPlaying() || response.isBuffering() ? View.VISIBLE : View.GONE);
        holder.durationView.setText(response.getDuration() == null ? "" : response.getDuration());
        holder.playView.setVisibility(response.isPlaying() || response.isBuffering() ? View.GONE : View.VISIBLE);
        holder.titleView.setText(response.getTitle());

        // A bitmap already held on the entry is used directly; only without one is the thumbnail
        // loaded through loadImage.
        if (response.thumbBitmap != null) {
            holder.thumbView.setImageBitmap(response.thumbBitmap);
        } else {
            loadImage(response.getThumbnail(), holder.thumbView);
        }

        holder.artistView.setText(response.artist == null ? "" : response.artist);

        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null)
                clickListener.onItemClick(response);
        });
    }

    @Override
    public void onSongChanged(Playable playable) {
        if (items == null || playable == null)
            return;

        // Clears every playing or buffering entry and notifies only those rows, so unaffected rows
        // are not rebound.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isPlaying() || items.get(i).isBuffering()) {
                items.get(i).setPlaying(false);
                items.get(i).setBuffering(false);
                notifyItemChanged(i);
            }
        }

        // indexOf compares the playable against the entries with equals; if none matches, all rows
        // stay cleared. Example: entry 2 playing and a playable equal to entry 5 gives
        // notifications for 2 and 5, and only 5 shows the volume animation.
        int index = items.indexOf(playable);

        if (index == -1)
            return;

        items.get(index).setPlaying(true);
        notifyItemChanged(index);
    }

    @Override
    public void onSongPlayed(Playable playable) {
        if (items == null || playable == null)
            return;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isPlaying() || items.get(i).isBuffering()) {
                items.get(i).setPlaying(false);
                items.get(i).setBuffering(false);
                notifyItemChanged(i);
            }
        }

        int index = items.indexOf(playable);

        if (index == -1)
            return;

        // The clearing matches onSongChanged, but the matched entry is marked buffering instead of
        // playing, so its row shows the loading animation.
        items.get(index).setBuffering(true);
        notifyItemChanged(index);
    }

    public void setClickListener(OnMusicClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // Runs on a worker thread, as Android's Filter does; an empty query makes
                // displayItems the items list itself, not a copy.
                String charString = charSequence.toString();

                if (charString.isEmpty()) {

                    displayItems = items;
                } else {

                    ArrayList filteredList = new ArrayList();

                    // Entries are scanned in order, so the filtered list keeps their order; for
                    // example the query "Rain" keeps "Purple rain" and drops "Sunny day".
                    for (DownloadResponse v : items) {

                        // case-insensitive match on the title
                        if (v.getTitle().toLowerCase().contains(charString.toLowerCase())) {

                            filteredList.add(v);
                        }
                    }

                    displayItems = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = displayItems;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // On the main thread the result replaces displayItems and every row is redrawn,
                // since the filtered set can differ at any position.
                displayItems = (ArrayList<DownloadResponse>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    class MusicViewHolder extends RecyclerView.ViewHolder {
        private TextView artistView, durationView, titleView;
        private LottieAnimationView animationView;
        private ImageView playView;
        private CircleImageView thumbView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            animationView = itemView.findViewById(R.id.animation);
            titleView = itemView.findViewById(R.id.textview_song_title);
            artistView = itemView.findViewById(R.id.textview_song_singer);
            thumbView = itemView.findViewById(R.id.imageview_thumb);
            playView = itemView.findViewById(R.id.imageview_play);
            durationView = itemView.findViewById(R.id.textview_song_duration);
        }
    }

    public interface OnMusicClickListener {
        void onItemClick(DownloadResponse response);
    }

}
