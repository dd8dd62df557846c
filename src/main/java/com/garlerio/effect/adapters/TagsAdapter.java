/*
 * Shows parsed HTML elements as rows labelled with each element's text, and passes the tapped
 * Element to the registered listener. The base class's create and bind hooks forward to the typed
 * newViewHolder and bindHolder, so every item must be an Element or the cast fails.
 */
package com.garlerio.effect.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garlerio.effect.R;
import com.garlerio.effect.support.BaseAdapter;

import java.util.ArrayList;

import org.jsoup.nodes.Element;

public class TagsAdapter extends BaseAdapter {
    private OnTagClickListener clickListener;

    public TagsAdapter(ArrayList items, int layoutRes, Context context) {
        super(items, layoutRes, context);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindHolder((TagsHolder) holder, (Element) item);
    }

    protected TagsHolder newViewHolder(View parent, int viewType) {
        return new TagsHolder(parent);
    }

    protected void bindHolder(TagsHolder holder, final Element tag) {
        // text() gives the element's combined, whitespace-normalised text, including the text of
        // its children.
        holder.titleView.setText(tag.text());

        holder.itemView.setOnClickListener(v -> {
            // The listener is read at tap time, so with none set the tap does nothing.
            if (clickListener != null)
                clickListener.onTagClick(tag);
        });
    }

    public void setClickListener(OnTagClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public class TagsHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public TagsHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.textview_tag_title);
        }
    }

    public interface OnTagClickListener {
        void onTagClick(Element tag);
    }

}
