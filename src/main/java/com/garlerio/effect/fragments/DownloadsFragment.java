/*
 * Lists downloaded audio from the local database, filters it by title as the search query changes,
 * and lets each row be played, shared or deleted. On view creation it asks for external storage
 * write permission and loads the rows at once; a later grant creates the music folder and reloads
 * if the list is still empty. The full list lives in downloads, while adapter points at whichever
 * list is on screen, so a deletion updates both. A play goes straight to PlayerActivity when the
 * stored Config check passes; otherwise it goes through the shared play-ad counter, and onAdClosed
 * resumes it after an ad.
 */
package com.garlerio.effect.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garlerio.effect.R;
import com.garlerio.effect.activities.PlayerActivity;
import com.garlerio.effect.adapters.DownloadsAdapter;
import com.garlerio.effect.models.Config;
import com.garlerio.effect.models.DownloadResponse;
import com.garlerio.effect.models.Playable;
import com.garlerio.effect.support.AdsActivity;
import com.garlerio.effect.support.SearchableFragment;
import com.garlerio.effect.utils.AdsUtils;
import com.garlerio.effect.utils.Logger;
import com.garlerio.effect.vendor.FileManager;
import com.garlerio.effect.vendor.SQLDatabaseAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment to show download
 */
public class DownloadsFragment
        extends SearchableFragment
        implements DownloadsAdapter.OnDownloadClickListener, AdsActivity.OnAdClosedListener {

    protected RecyclerView recyclerView;
    protected ProgressBar progressBar;
    protected SQLDatabaseAdapter dbAdapter;
    protected DownloadsAdapter adapter;
    /**
     * Full list from the database, replaced by refreshDownloads and loadDownloads; search always
     * filters from this list, not from what the adapter shows.
     */
    protected ArrayList<DownloadResponse> downloads = new ArrayList<>();
    /**
     * Last search result, or the very same list object as downloads when the query is empty.
     */
    protected ArrayList<DownloadResponse> filtered;
    public Toast toast = null;
    /**
     * Set after the first denied result, so a denial triggers at most one repeat request from this
     * fragment.
     */
    private boolean permissionRequested = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler);
        progressBar = view.findViewById(R.id.progressbar);
        dbAdapter = new SQLDatabaseAdapter(getActivity());
        // The request only starts here and the list loads regardless; the grant path in
        // onRequestPermissionsResult reloads only if this load came back empty.
        checkStoragePermission();
        refreshDownloads();

    }

    /**
     * Returns true when the permission is already held or the platform is older than Android 6.0,
     * where it is granted at install. Otherwise it starts the request with code 1 and returns
     * false, and the answer arrives in onRequestPermissionsResult.
     */
    public boolean checkStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionStatus = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(permissions, 1);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results mean the request was cancelled, as when MainActivity's own request is
        // still open.
        if (grantResults.length == 0) return;
        // Only the first result is read, because a single permission is requested.
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested)
                checkStoragePermission();
            permissionRequested = true;
        } else {
            // After a grant, make the folder, then reload only if the earlier load found nothing.
            createMusicDirectory();
            if (downloads.size() == 0)
                refreshDownloads();
        }
    }

    /**
     * Picks the parent from the storage state: the public Music directory when media is mounted
     * and it exists, another external storage root otherwise. It then makes one folder level with
     * mkdir, which creates no missing parents.
     */
    private void createMusicDirectory() {

        Boolean isSDCardEnabled = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File musicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        String musicPath = "";
        if (isSDCardEnabled) {
            if (musicDirectory.exists() && musicDirectory.isDirectory()) {
                musicPath = musicDirectory + "/ZuzuMusic";
            } else {
                musicPath = musicPath + Environment.getExternalStoragePublicDirectory("ZuzuMusic");
            }
        } else {
            musicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZuzuMusic";
        }
        File musicFolder = new File(musicPath);
        musicFolder.mkdir();


    }

    @Override
    public void onQuerySubmitted(String query) {
        // Submitting filters exactly as typing does.
        onQueryChanged(query);
    }

    @Override
    public void onQueryChanged(String query) {
        // Skips filtering until there is a list to filter and a view to show it in.
        if (this.downloads == null) return;
        if (recyclerView == null) return;
        // Matching is a case-insensitive substring test on the title, e.g. "rain" matches "Heavy
        // Rain". A new adapter replaces the old one on every call; an empty query shows them all.
        if (!query.isEmpty()) {
            filtered = new ArrayList<>();
            for (DownloadResponse s : this.downloads) {
                if (s.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    filtered.add(s);
                }
            }
            adapter = new DownloadsAdapter(filtered, R.layout.item_download, getActivity());
            adapter.setClickListener(this);
        } else {
            filtered = this.downloads;
            adapter = new DownloadsAdapter(filtered, R.layout.item_download, getActivity());
            adapter.setClickListener(this);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Show a list of downloads on screen
     *
     * @param responses
     */
    private void showDownloads(ArrayList<DownloadResponse> responses) {

        // Returns when the fragment is detached, since the adapter and divider need an activity
        // context.
        if (getActivity() == null)
            return;

        adapter = new DownloadsAdapter(
                responses,
                R.layout.item_download,
                getActivity()
        );
        adapter.setClickListener(this);

        // showDownloads runs on every refresh, so the divider is added only the first time to keep
        // it from being drawn repeatedly.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(),
                DividerItemDecoration.VERTICAL
        ));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Refresh download list
     */
    public void refreshDownloads() {

        // Does nothing before onViewCreated has created the database helper. Always passes false
        // to loadMusic, where loadDownloads lets the caller choose.
        if (dbAdapter == null) return;
        downloads = dbAdapter.loadMusic(false);
        // The empty-list message from SearchableFragment is visible only when no rows came back.
        if (searchMessageView != null)
            searchMessageView.setVisibility((!downloads.isEmpty()) ? View.INVISIBLE : View.VISIBLE);
        showDownloads(downloads);
    }

    /**
     * Load downloads from database and show them on screen
     *
     * @param readMetadata
     */
    public void loadDownloads(boolean readMetadata) {
        // Unlike refreshDownloads, this keeps the layout manager and dividers already on the list
        // and only swaps in a new adapter.
        if (dbAdapter == null) return;
        downloads = dbAdapter.loadMusic(readMetadata);
        if (searchMessageView != null)
            searchMessageView.setVisibility((downloads.isEmpty()) ? View.VISIBLE : View.INVISIBLE);
        if (getActivity() == null) return;
        adapter = new DownloadsAdapter(
                downloads,
                R.layout.item_download,
                getActivity()
        );
        adapter.setClickListener(this);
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

        // Config is read through the activity, so a detached fragment stops here.
        if (getActivity() == null) return;

        Config config = Config.fromSP(getActivity());
        // When this Config check passes, the ad step is skipped and the player starts at once.
        if (config.isRahim()) {
            Logger.logError("DownloadsFragment", "User is Tovald. Starting player");
            startPlayer(response);
        } else {
            playDownload(response);
        }
    }

    @Override
    public void onDeleteClick(DownloadResponse response) {
        deleteDownload(response);
    }

    @Override
    public void onShareClick(DownloadResponse response) {
        shareDownload(response);
    }

    /**
     * Start activity to share text content
     *
     * @param response Sound or video to share
     */
    private void shareDownload(DownloadResponse response) {

        // A null response shares nothing; otherwise only the title goes into a plain text message,
        // not the file itself.
        if (response != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    getString(R.string.message_share_text, response.getTitle())
            );
            sendIntent.setType("text/plain");

            startActivity(sendIntent);
        }
    }

    /**
     * Delete a download by its ID
     *
     * @param response download object
     */
    private void deleteDownload(DownloadResponse response) {

        // Skips until the list has been shown, because the adapter or database helper would still
        // be null.
        if (response == null || adapter == null || dbAdapter == null) return;

        // The file deletion result only selects the toast text. The database row, list item and
        // queue entry are removed whether or not the file was deleted, from the full list too
        // when the shown one is filtered.
        boolean isDeleted = FileManager.deleteFile(response);
        dbAdapter.deleteResponse(response, true);
        adapter.removeItem(response);
        downloads.remove(response);

        // Also drops the item from the app-wide play queue so the queue holds no deleted download.
        removePlayable(response);

        Toast.makeText(
                getActivity(),
                getString((isDeleted) ? R.string.message_delete_success : R.string.error_deleting),
                Toast.LENGTH_SHORT
        ).show();

    }

    /**
     * Remove playable sound from main queue
     *
     * @param playable sound/video that was deleted
     */
    private void removePlayable(Playable playable) {

        // Nothing is removed when the app object or its queue is not available.
        if (getApp() == null || getApp().getQueue() == null) return;
        getApp().getQueue().remove(playable);
    }

    /**
     * Show an ad first, then play a download sound by its ID
     *
     * @param response
     */
    private void playDownload(DownloadResponse response) {
        Logger.logError("DownloadsFragment", "User is Normal. Checking ads first..");
        // The play counter is bumped before asking whether an ad is due, so this click counts
        // toward that decision; the PLAY key is shared with TagsFragment.
        AdsUtils.incrementCount(getActivity(), "PLAY");
        if (AdsUtils.isAdDue(getActivity(), "PLAY"))
            showPlayAd(response);
        else startPlayer(response);
    }

    /**
     * Passes this fragment as listener and the response as payload, which onAdClosed gets back to
     * start the player. If the host is not an AdsActivity, nothing plays for this click.
     */
    private void showPlayAd(DownloadResponse response) {
        Logger.logError("DownloadsFragment", "User reached peak. Should show ad now");

        if (getActivity() != null && getActivity() instanceof AdsActivity) {
            Logger.logError("DownloadsFragment", "Showing play ad in activity");
            ((AdsActivity) getActivity()).showAd("PLAY", this, response);
        }
    }

    private void startPlayer(DownloadResponse response) {
        if (getActivity() == null || response == null) return;
        Intent playerIntent = new Intent(getActivity(), PlayerActivity.class);
        // The id selects the stored download, and remote is false for every play started from this
        // list.
        playerIntent.putExtra("id", response.getId());
        playerIntent.putExtra("remote", false);
        startActivity(playerIntent);
    }

    @Override
    public void onAdClosed(Object... objects) {
        // Ignores any payload whose first object is not a DownloadResponse.
        if (objects == null || objects[0] == null || !(objects[0] instanceof DownloadResponse))
            return;
        Logger.logError("DownloadsFragment", "Ad was closed, starting player");
        startPlayer((DownloadResponse) objects[0]);
    }

    @Override
    public int getMessageViewId() {
        // Id of the text view that SearchableFragment shows when there is nothing to list.
        return R.id.textview_no_downloads;
    }
}
