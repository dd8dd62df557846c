/*
 * Lists video rows from the local database, filters them by title as the search query changes, and
 * opens or deletes a row on tap. setupMediaList runs once from onViewCreated; reloadMediaFiles,
 * reached through refreshMediaFiles, repeats the load with a fresh SQLDatabaseAdapter. Both show
 * either the list or the empty message. The full list lives in videos while adapter holds what is
 * on screen, so a deletion updates both, and playback goes to any app able to view the file as
 * video/mp4 through a chooser.
 */
package com.garlerio.effect.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garlerio.effect.R;
import com.garlerio.effect.adapters.MediaFilesAdapter;
import com.garlerio.effect.models.Config;
import com.garlerio.effect.models.DownloadResponse;
import com.garlerio.effect.support.SearchableFragment;
import com.garlerio.effect.utils.Logger;
import com.garlerio.effect.vendor.FileManager;
import com.garlerio.effect.vendor.SQLDatabaseAdapter;

import java.util.ArrayList;

public class VideoFragment
        extends SearchableFragment
        implements MediaFilesAdapter.OnVideoClickListener {

    protected RecyclerView recyclerView;
    /**
     * A single decoration instance, so a reload can remove it before adding it again and the
     * dividers do not stack.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    protected SQLDatabaseAdapter dbAdapter;
    protected MediaFilesAdapter adapter;
    /**
     * Full list from the database; search filters from this, not from the adapter's current items.
     */
    protected ArrayList<DownloadResponse> videos = new ArrayList<>();
    protected ArrayList<DownloadResponse> filtered;

    private TextView messageView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets this fragment contribute items to the options menu.
        setHasOptionsMenu(true);
        recyclerView = view.findViewById(R.id.recycler);
        messageView = view.findViewById(R.id.textview_no_downloads);

        itemDecoration = new DividerItemDecoration(
                getActivity(),
                DividerItemDecoration.VERTICAL
        );

        setupMediaList();
    }

    private void setupMediaList() {

        // Returns when detached or when the list view is missing, leaving dbAdapter unset so later
        // delete taps do nothing.
        if (getActivity() == null || recyclerView == null) return;
        dbAdapter = new SQLDatabaseAdapter(getActivity());
        videos = dbAdapter.loadVideos();

        // Exactly one of the empty message and the list is visible after this.
        if (videos.isEmpty()) {
            messageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            messageView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            adapter = new MediaFilesAdapter(videos, R.layout.item_media_file, getActivity());
            adapter.setClickListener(this);
            // The divider is added here on first setup; reloads remove this same instance first.
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Reloads from the database and rebuilds the adapter from the full list, so after a reload
     * every video shows whatever the current query is.
     */
    protected void reloadMediaFiles() {
        dbAdapter = new SQLDatabaseAdapter(getActivity());
        videos = dbAdapter.loadVideos();

        if (videos.isEmpty()) {
            if (messageView != null)
                messageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            if (messageView != null)
                messageView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            adapter = new MediaFilesAdapter(videos, R.layout.item_media_file, getActivity());
            adapter.setClickListener(this);
            // Removing before adding keeps a single divider however many times the list reloads.
            recyclerView.removeItemDecoration(itemDecoration);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);

        }
    }

    public void refreshMediaFiles() {

        reloadMediaFiles();
    }


    @Override
    public void onQuerySubmitted(String query) {
        onQueryChanged(query);
    }

    @Override
    public void onQueryChanged(String query) {
        // Same case-insensitive title match as DownloadsFragment; an empty query shows every video
        // again.
        if (this.videos == null) return;
        if (recyclerView == null) return;
        if (!query.isEmpty()) {
            filtered = new ArrayList<>();
            for (DownloadResponse s : this.videos) {
                if (s.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    filtered.add(s);
                }
            }
            adapter = new MediaFilesAdapter(filtered, R.layout.item_media_file, getActivity());
            adapter.setClickListener(this);
        } else {
            filtered = this.videos;
            adapter = new MediaFilesAdapter(videos, R.layout.item_media_file, getActivity());
            adapter.setClickListener(this);
        }
        recyclerView.setAdapter(adapter);
    }


    /**
     * Handle download click
     *
     * @param response
     */
    @Override
    public void onItemClick(DownloadResponse response) {

        // Get path of downloaded mp3
        Logger.logError("DownloadsFragment", "Clicked " + response.getPath());

        if (getActivity() == null) return;

        Config.fromSP(getActivity());
        // The stored path is parsed as the URI and the type is set to video/mp4, so the chooser
        // lists only apps that accept that type.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getPath()));
        intent.setDataAndType(Uri.parse(response.getPath()), "video/mp4");
        context.startActivity(Intent.createChooser(intent, "Select app"));

    }

    @Override
    public void onDeleteClick(DownloadResponse response) {
        deleteVideo(response);
    }

    /**
     * Delete file
     *
     * @param response download object
     */
    private void deleteVideo(DownloadResponse response) {

        // Skips until setupMediaList has built the adapter and the database helper.
        if (response == null || adapter == null || this.dbAdapter == null) return;

        // The file deletion result only selects the toast text; the database row and list item are
        // removed either way, from the full list too when the shown one is filtered.
        // deleteResponse receives false here and true in DownloadsFragment.
        boolean isDeleted = FileManager.deleteFile(response);
        this.dbAdapter.deleteResponse(response, false);
        adapter.removeItem(response);
        videos.remove(response);



        Toast.makeText(
                getActivity(),
                getString((isDeleted) ? R.string.message_delete_success : R.string.error_deleting),
                Toast.LENGTH_SHORT
        ).show();
    }
}
