/*
 * Displays media entries as rows with a title and a fixed video icon. A tap on the row reports the
 * entry to the registered listener, and the options view opens a popup whose single delete item
 * reports it too. The base class's create and bind hooks forward to the typed newViewHolder and
 * bindHolder. removeItem drops an entry from the shared items list before notifying its position.
 */
package com.garlerio.effect.adapters;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerio.effect.R;
import com.garlerio.effect.models.DownloadResponse;
import com.garlerio.effect.support.BaseAdapter;

import java.util.ArrayList;

public class MediaFilesAdapter extends BaseAdapter {
    /**
     * Checked when a tap happens, so a null listener makes taps do nothing, and a later
     * setClickListener also affects rows already bound.
     */
    private OnVideoClickListener clickListener;

    public MediaFilesAdapter(ArrayList items, int layoutRes, Context context) {
        super(items, layoutRes, context);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindHolder((MediaFileHolder) holder, (DownloadResponse) item);
    }

    protected MediaFileHolder newViewHolder(View parent, int viewType) {
        return new MediaFileHolder(parent);
    }

    protected void bindHolder(MediaFileHolder holder, final DownloadResponse response) {
        holder.titleView.setText(response.getTitle());
        // Every row is given the same icon resource whatever the entry, so a recycled row shows
        // that icon again after each bind.
        holder.iconView.setImageResource(R.drawable.icon_mp4);

        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null)
                clickListener.onItemClick(response);
        });

        holder.optionsView.setOnClickListener(v -> showOptionsMenu(response, holder.optionsView));
    }

    private void showOptionsMenu(DownloadResponse response, TextView view) {
        if (context == null || view == null || response == null)
            return;

        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.inflate(R.menu.menu_videos);
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.delete:
                    if (clickListener != null)
                        clickListener.onDeleteClick(response);
                    // Only delete is handled; any other menu id returns false so the click counts
                    // as unhandled.
                    return true;
            }

            return false;
        });

        popupMenu.show();
    }

    public void removeItem(DownloadResponse response) {
        if (response == null || items == null)
            return;

        // Lookup is by equals; a null response, a null list or an entry not found returns without
        // touching the list or the view.
        int index = items.indexOf(response);

        if (index < 0)
            return;

        items.remove(index);
        notifyItemRemoved(index);
    }

    public void setClickListener(OnVideoClickListener listener) {
        this.clickListener = listener;
    }


    public class MediaFileHolder extends RecyclerView.ViewHolder {
        private TextView titleView, optionsView;
        private ImageView iconView;

        public MediaFileHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.imageview_icon);
            titleView = itemView.findViewById(R.id.textview_title);
            optionsView = itemView.findViewById(R.id.textViewOptions);
        }
    }

    public interface OnVideoClickListener {
        void onItemClick(DownloadResponse response);

        void onDeleteClick(DownloadResponse response);
    }

}
