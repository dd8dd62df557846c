/*
 * Builds a playlist, shows it in a list and hands it to a bound PlayerService. With "remote" set,
 * the playlist is one DownloadResponse parsed from the intent's JSON extra. Otherwise it is the
 * shared App queue, refilled from the database. Everything the service needs is passed in
 * onServiceConnected, and then the entry whose id matches the intent's "id" starts. Taps that
 * arrive before the connection, or after it drops, do nothing.
 */
package com.garlerio.effect.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garlerio.effect.App;
import com.garlerio.effect.R;
import com.garlerio.effect.adapters.MusicAdapter;
import com.garlerio.effect.models.DownloadResponse;
import com.garlerio.effect.models.Playable;
import com.garlerio.effect.player.PlayerService;
import com.garlerio.effect.support.BaseActivity;
import com.garlerio.effect.support.widget.PlayerView;
import com.garlerio.effect.vendor.JsonParser;
import com.garlerio.effect.vendor.SQLDatabaseAdapter;

import java.util.ArrayList;

/**
 * Plays either the stored downloads (remote false), kept as the app's queue, or the one remote
 * song whose JSON the intent carries. The song with the intent's "id" plays first.
 */
public class PlayerActivity extends BaseActivity implements MusicAdapter.OnMusicClickListener, ServiceConnection {

    private PlayerView playerView;
    private MusicAdapter adapter;
    private ArrayList<Playable> playlist;
    private PlayerService playerService;
    private boolean remote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        playerView = findViewById(R.id.playerview);
        remote = getIntent().getBooleanExtra("remote", false);
        if (remote) {
            playlist = new ArrayList<>();
            playlist.add(JsonParser.fromJson(getIntent().getStringExtra(DownloadResponse.class.getName()), DownloadResponse.class));
        } else {
            // The queue is one list shared through App, so it is cleared and refilled in place
            // rather than replaced; every holder of that reference sees the new contents.
            playlist = ((App) getApplication()).getQueue();
            playlist.clear();
            playlist.addAll(new SQLDatabaseAdapter(this).loadMusic(true));
        }
        adapter = new MusicAdapter(playlist, R.layout.item_music, this);
        adapter.setClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // BIND_AUTO_CREATE creates the service if it is not running; setup continues in
        // onServiceConnected.
        bindService(new Intent(this, PlayerService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        playerService = ((PlayerService.MusicBinder) binder).getService();
        playerService.setPlayerView(playerView);
        playerService.setSongChangeListener(adapter);
        playerService.setRemote(remote);
        // View, listener, remote flag and playlist are all handed over before the search for the
        // starting song below.
        playerService.setPlaylist(playlist);
        // The first matching entry wins and entries with a null id are skipped. If the "id" extra
        // is missing, equals(null) is false for every entry, so nothing starts.
        String id = getIntent().getStringExtra("id");
        for (Playable playable : playlist) {
            if (playable.getId() != null && playable.getId().equals(id)) {
                playerService.playSong(playable);
                return;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        playerService = null;
    }

    @Override
    public void onItemClick(DownloadResponse response) {
        if (playerService != null)
            playerService.playSong(response);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate.
        unbindService(this);
        super.onDestroy();
    }
}
