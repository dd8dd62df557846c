/*
 * Displays downloaded entries as rows with a title and turns taps into callbacks on one listener.
 * A tap on the row reports the entry directly. A tap on the options view opens a popup whose
 * delete and share items report the entry. The base class's create and bind hooks forward to
 * newViewHolder and bindHolder, which cast to the typed holder and entry. removeItem edits the
 * shared items list and then notifies the removed position.
 */
package com.garlerio.effect.adapters;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garlerio.effect.R;
import com.garlerio.effect.models.DownloadResponse;
import com.garlerio.effect.support.BaseAdapter;

import java.util.ArrayList;

public class DownloadsAdapter extends BaseAdapter {
    /**
     * Read at click time rather than bind time, so it may be set or replaced after rows are bound;
     * while it is null every tap is ignored.
     */
    private OnDownloadClickListener downloadClickListener;

    public DownloadsAdapter(ArrayList items, int layoutRes, Context context) {
        super(items, layoutRes, context);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // Every item must be a DownloadResponse and every holder one built by newViewHolder, or
        // these casts throw ClassCastException.
        bindHolder((DownloadsViewHolder) holder, (DownloadResponse) item);
    }

    protected DownloadsViewHolder newViewHolder(View parent, int viewType) {
        return new DownloadsViewHolder(parent);
    }

    protected void bindHolder(DownloadsViewHolder holder, final DownloadResponse response) {
        holder.titleView.setText(response.getTitle());

        // Click handlers are set again on each bind, so a recycled row reports the entry it
        // currently shows rather than an earlier one.
        holder.itemView.setOnClickListener(v -> {
            if (downloadClickListener != null)
                downloadClickListener.onItemClick(response);
        });

        holder.optionsView.setOnClickListener(v -> showOptionsMenu(response, holder.optionsView));
    }

    private void showOptionsMenu(DownloadResponse response, TextView view) {
        if (context == null || view == null || response == null)
            return;

        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.inflate(R.menu.menu_downloads);
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.delete:
                    if (downloadClickListener != null)
                        downloadClickListener.onDeleteClick(response);
                    // Returning true marks the menu click handled; ids other than delete and share
                    // fall through to false.
                    return true;

                case R.id.share:
                    if (downloadClickListener != null)
                        downloadClickListener.onShareClick(response);
                    return true;
            }

            return false;
        });

        popupMenu.show();
    }

    public void removeItem(DownloadResponse response) {
        if (response == null || items == null)
            return;

        // indexOf matches by equals, so only the first equal entry is removed, and a response not
        // in the list leaves everything unchanged. Example: with three entries and the response at
        // index 1, the list shrinks to two and position 1 is reported removed.
        int index = items.indexOf(response);

        if (index < 0)
            return;

        items.remove(index);
        notifyItemRemoved(index);
    }

    public void setClickListener(OnDownloadClickListener clickListener) {
        this.downloadClickListener = clickListener;
    }


    class DownloadsViewHolder extends RecyclerView.ViewHolder {
        TextView optionsView;
        TextView titleView;

        public DownloadsViewHolder(View itemView) {
            super(itemView);
            optionsView = itemView.findViewById(R.id.textViewOptions);
            titleView = itemView.findViewById(R.id.textview_download_title);
        }
    }

    public interface OnDownloadClickListener {
        void onItemClick(DownloadResponse response);

        void onShareClick(DownloadResponse response);

        void onDeleteClick(DownloadResponse response);
    }

}
