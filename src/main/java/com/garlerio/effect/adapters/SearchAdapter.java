/*
 * Lists search results with a thumbnail and a title. A tap on the row or on its options view opens
 * the same popup, anchored on the options view, offering play, download and video download. The
 * soft keyboard is hidden before the popup is shown. The chosen action is reported with its
 * SearchResult to the registered listener. The base class's create and bind hooks forward to the
 * typed newViewHolder and bindHolder.
 */
package com.garlerio.effect.adapters;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garlerio.effect.R;
import com.garlerio.effect.models.SearchResult;
import com.garlerio.effect.support.BaseAdapter;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {
    /**
     * Consulted on each menu click; while it is null, menu choices do nothing but still return
     * true.
     */
    private OnSearchResultClickListener clickListener;

    public SearchAdapter(ArrayList items, int layoutRes, Context context) {
        super(items, layoutRes, context);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindHolder((SearchViewHolder) holder, (SearchResult) item);
    }

    protected SearchViewHolder newViewHolder(View parent, int viewType) {
        return new SearchViewHolder(parent);
    }

    protected void bindHolder(SearchViewHolder holder, final SearchResult result) {
        // Glide shows the launcher icon until the thumbnail loads, and the new request replaces
        // any image left in a recycled row.
        Glide.with(context).load(result.getThumbnail())
                .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher))
                .into(holder.thumbView);

        holder.titleView.setText(result.getTitle());

        // The whole row opens the menu instead of acting directly, so both tap targets lead to the
        // same three choices.
        holder.itemView.setOnClickListener(v -> showOptionsMenu(result, holder.optionsView));
        holder.optionsView.setOnClickListener(v -> showOptionsMenu(result, holder.optionsView));
    }

    private void showOptionsMenu(SearchResult result, TextView view) {
        if (context == null || view == null || result == null)
            return;

        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.inflate(R.menu.menu_popup);

        // The keyboard is hidden after the menu is inflated but before it is shown, using the
        // anchor view's window token.
        hideKeyboard(view);

        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.play:
                    if (clickListener != null)
                        clickListener.onPlayClick(result);
                    return true;

                case R.id.download:
                    if (clickListener != null)
                        clickListener.onDownloadClick(result);
                    return true;

                case R.id.download_video:
                    if (clickListener != null)
                        clickListener.onDownloadVideoClick(result);
                    return true;
            }

            // Ids outside the three handled ones return false, leaving the click unhandled.
            return false;
        });

        popupMenu.show();
    }

    public void setClickListener(OnSearchResultClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void hideKeyboard(View view) {
        // A flags value of 0 hides the keyboard with no extra conditions for the window that holds
        // the given view.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView optionsView;
        TextView titleView;
        ImageView thumbView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.textview_search_title);
            optionsView = itemView.findViewById(R.id.textViewOptions);
            thumbView = itemView.findViewById(R.id.textview_search_img);
        }
    }

    public interface OnSearchResultClickListener {
        void onPlayClick(SearchResult result);

        void onDownloadClick(SearchResult result);

        void onDownloadVideoClick(SearchResult result);
    }

}
