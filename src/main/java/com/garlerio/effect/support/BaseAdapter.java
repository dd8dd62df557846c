/*
 * A generic RecyclerView adapter. Each row is inflated from layoutRes and bound from displayItems
 * at its position. Subclasses supply createViewHolder and bindViewHolder, which receives the item
 * as an Object to cast. Glide loads images into rows through loadImage.
 */
package com.garlerio.effect.support;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Rows are inflated from layoutRes and bound from displayItems, which starts as items. A null list
 * shows nothing.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected ArrayList<T> items;
    protected ArrayList<T> displayItems;
    protected Context context;
    private int layoutRes;

    public BaseAdapter(ArrayList<T> items, int layoutRes, Context context) {
        this.items = items;
        // displayItems is the same list object as items, not a copy. Changes to one show in the
        // other until a subclass assigns a different list.
        this.displayItems = items;
        this.layoutRes = layoutRes;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder(holder, displayItems.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never asked to read from it.
        return displayItems == null ? 0 : displayItems.size();
    }

    protected abstract RecyclerView.ViewHolder createViewHolder(View parent, int viewType);

    protected abstract void bindViewHolder(RecyclerView.ViewHolder holder, Object item);

    protected void loadImage(String url, ImageView imageView) {
        // Glide is bound to this adapter's context, so requests follow that context's lifecycle.
        Glide.with(context).load(url).into(imageView);
    }
}
