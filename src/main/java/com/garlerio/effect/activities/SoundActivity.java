/*
 * Reads a page URL and title from the intent that createIntent builds and fetches that page with
 * JsoupRequest. Elements with class sample_player_small are parsed into Sound rows and listed.
 * Taps play or stop sounds through the Player singleton. Download taps go through this activity's
 * own DownloadHelper, whose listener shows toasts. When a file is ready, the listener stores the
 * sound and sets RESULT_OK so the caller reloads its downloads. The Player is released in
 * onDestroy.
 */
package com.garlerio.effect.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garlerio.effect.R;
import com.garlerio.effect.adapters.SoundsAdapter;
import com.garlerio.effect.models.JsoupRequest;
import com.garlerio.effect.models.Sound;
import com.garlerio.effect.player.Player;
import com.garlerio.effect.support.BaseActivity;
import com.garlerio.effect.vendor.DownloadHelper;
import com.garlerio.effect.vendor.DownloadListener;
import com.garlerio.effect.vendor.Downloadable;
import com.garlerio.effect.vendor.JsoupParser;
import com.garlerio.effect.vendor.SQLDatabaseAdapter;

import java.util.ArrayList;

import org.jsoup.nodes.Document;

/**
 * Lists the sounds of one tag page, plays and stops them, and downloads them as music. It answers
 * RESULT_OK once a sound is stored.
 */
public class SoundActivity extends BaseActivity implements SoundsAdapter.OnSoundClickListener, JsoupRequest.LoadingListener {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private SoundsAdapter adapter;
    private DownloadHelper downloadHelper;
    /**
     * Kept so that each new message cancels the previous toast instead of queueing behind it.
     */
    private Toast toast;

    /**
     * Both extras are read in onCreate: the title becomes the activity title and the url is the
     * page that is loaded.
     */
    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, SoundActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);
        setTitle(getIntent().getStringExtra("title"));
        recyclerView = findViewById(R.id.recycler);
        progressBar = findViewById(R.id.progressbar);
        downloadHelper = new DownloadHelper(this);
        // Set before any download starts, because DownloadHelper gives each download the listener
        // that is set at the moment it begins.
        downloadHelper.setDownloadListener(new DownloadListener() {
            @Override
            public void onStart() {
                showMessage(getString(R.string.message_download_started));
            }

            @Override
            public void onSuccess(String message) {
                showMessage(message);
            }

            @Override
            public void onFileReady(String filePath, Downloadable downloadable) {
                new SQLDatabaseAdapter(SoundActivity.this).insertSound((Sound) downloadable);
                // Setting a result does not close the activity; the caller receives RESULT_OK when
                // the activity finishes, if any sound was stored meanwhile.
                setResult(RESULT_OK);
            }

            @Override
            public void onProgress(long progress) {
            }

            @Override
            public void onError(String message) {
                showMessage(message);
            }
        });
        loadSounds(getIntent().getStringExtra("url"));
    }

    /**
     * The anonymous request holds a reference to this activity while it runs; the lint warning
     * about that is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadSounds(String url) {
        new JsoupRequest(url, this) {
            @Override
            protected void onSuccess(Document document) {
                // The CSS class selector picks the sound player elements of the page before they
                // are parsed.
                showSounds(JsoupParser.parseSounds(document.select(".sample_player_small")));
            }

            @Override
            protected void onError(int errorResource) {
                showMessage(getString(errorResource));
            }
        }.start();
    }

    private void showSounds(ArrayList<Sound> sounds) {
        // Until this runs, adapter is null; onPlayClick passes it to the Player.
        adapter = new SoundsAdapter(sounds, R.layout.item_sound, this);
        adapter.setClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    private void showMessage(String message) {
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void setLoading(boolean loading) {
        // The progress bar and the list swap visibility; INVISIBLE keeps each view's layout space.
        progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        recyclerView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * A tap on the playing row stops it; a tap on another row plays that one.
     */
    @Override
    public void onItemClick(Sound sound) {
        // A buffering sound counts as playing, so a tap while it loads stops it as well.
        if (sound.isPlaying() || sound.isBuffering())
            Player.getInstance(this).reset();
        else
            onPlayClick(sound);
    }

    @Override
    public void onPlayClick(Sound sound) {
        Player.getInstance(this).play(sound, adapter);
    }

    @Override
    public void onDownloadClick(Sound sound) {
        downloadHelper.download(sound);
    }

    @Override
    protected void onDestroy() {
        // Player is shared through getInstance, so it is released here when this screen goes away.
        Player.getInstance(this).release();
        super.onDestroy();
    }
}
