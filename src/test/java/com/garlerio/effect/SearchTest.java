/*
 * Drives the Search screen of MainActivity against the local test server on port 8765, with the
 * YouTube host pointed there through a system property. Searches go in through the real SearchView
 * found in the window, and results are read by reflection from SearchFragment's private results
 * list once the progress bar hides. Tests cover plain and YouTube searches, failure messages,
 * playing a result as a remote song, and downloads handed to DownloadManager after a confirm
 * dialog and completed through TestSupport.
 */
package com.garlerio.effect;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.garlerio.effect.activities.MainActivity;
import com.garlerio.effect.activities.PlayerActivity;
import com.garlerio.effect.fragments.DownloadsFragment;
import com.garlerio.effect.fragments.SearchFragment;
import com.garlerio.effect.models.Config;
import com.garlerio.effect.models.DownloadResponse;
import com.garlerio.effect.models.NewPipeRequest;
import com.garlerio.effect.models.SearchResult;
import com.garlerio.effect.vendor.JsonParser;
import com.garlerio.effect.vendor.SQLDatabaseAdapter;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Search screen against the stand-in server: search, YouTube search, play and download.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private MainActivity activity;
    private SearchFragment search;

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetDatabase();
        TestSupport.startServer();
        // Read by the search code as the YouTube host; set again before each test because one test
        // changes it.
        System.setProperty("newpipe.youtube.host", "http://localhost:8765");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        search = (SearchFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // the served config, saved once it arrives, would replace a test's own
        TestSupport.await(() -> PreferenceManager.getDefaultSharedPreferences(activity).contains("config"));
    }

    /**
     * Depth-first walk of the view tree that returns the first SearchView, or null when there is
     * none.
     */
    private static SearchView searchBox(View view) {
        if (view instanceof SearchView) return (SearchView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchBox(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private List<String> searchTitles(String query) {
        searchBox(activity.getWindow().getDecorView()).setQuery(query, true);
        // Visibility 0 is View.VISIBLE, so this waits for the progress bar to leave; adapterSize()
        // >= 0 holds only once an adapter is set.
        TestSupport.await(() -> search.getView().findViewById(R.id.progressbar).getVisibility() != 0 && adapterSize() >= 0);
        return results().stream().map(SearchResult::getTitle).collect(Collectors.toList());
    }

    private int adapterSize() {
        RecyclerView.Adapter adapter = ((RecyclerView) search.getView().findViewById(R.id.recycler)).getAdapter();
        // -1 marks that no adapter is set yet, so callers can tell it apart from an empty list.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    @SuppressWarnings("unchecked")
    private ArrayList<SearchResult> results() {
        try {
            java.lang.reflect.Field field = SearchFragment.class.getDeclaredField("results");
            field.setAccessible(true);
            return (ArrayList<SearchResult>) field.get(search);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private SearchResult result(String query, String title) {
        searchTitles(query);
        // Runs the search and returns the first result with exactly that title; get() throws if
        // there is none.
        return results().stream().filter(r -> r.getTitle().equals(title)).findFirst().get();
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work the positive click causes before the caller checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchListsTheMatchingSongs() {
        // Two results contain rain; a query with no match yields an empty list, not a failure.
        assertEquals(List.of("Rain Over Lisbon", "Summer Rain"), searchTitles("rain"));
        assertEquals(List.of(), searchTitles("nothing like this"));
    }

    @Test
    public void aSearchTheServiceFailsShowsTheNetworkMessage() throws Exception {
        // the requests go out through a proxy on this machine that answers each with a server error
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The proxy listens on a port the system picks and answers every request with status 500
        // and no body (length -1).
        proxy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        proxy.start();
        ProxySelector direct = ProxySelector.getDefault();
        // Routes every URI through the proxy; connectFailed is left empty.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, proxy.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        View message = search.getView().findViewById(R.id.textview_search_message);
        // The finally restores the default selector and stops the proxy even if the wait fails, so
        // later tests connect directly.
        try {
            searchBox(activity.getWindow().getDecorView()).setQuery("rain", true);
            TestSupport.await(() -> message.getVisibility() == View.VISIBLE);
        } finally {
            ProxySelector.setDefault(direct);
            proxy.stop(0);
        }
        // After the failure the progress bar is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, search.getView().findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void aYoutubeSearchThatFailsIsReportedOnceOnTheMainThread() {
        // Port 1 on localhost is expected to refuse the connection, so the request fails.
        System.setProperty("newpipe.youtube.host", "http://localhost:1");
        List<String> errors = new ArrayList<>();
        new NewPipeRequest("rain", null) {
            @Override
            protected void onError(int message) {
                // Records whether onError ran on the main looper along with the message text, so
                // the single assert checks thread, text and count.
                errors.add((Looper.myLooper() == Looper.getMainLooper()) + " " + activity.getString(message));
            }

            @Override
            protected void onSuccess(ArrayList<SearchResult> result) {
            }
        }.start();
        TestSupport.await(() -> !errors.isEmpty());
        assertEquals(List.of("true " + activity.getString(R.string.error_null)), errors);
    }

    @Test
    public void youtubeSearchListsOnlyStreamItems() throws Exception {
        // Starts from the default config values and switches search_url to youtube before saving.
        JSONObject json = new JSONObject(Config.getDefaultValues()).put("search_url", "youtube");
        Config.fromJson(json.toString()).save(activity);

        // Two served items are listed; items that are not streams are dropped.
        assertEquals(List.of("Summer Rain", "Rain Dance Live"), searchTitles("rain"));
        assertEquals("yt00rain003", results().get(1).getVideoId());
    }

    @Test
    public void playOpensThePlayerWithTheRemoteSong() {
        SearchResult result = result("lisbon", "Rain Over Lisbon");
        search.onPlayClick(result);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // A default of false makes the check fail if remote is missing.
        assertTrue(intent.getBooleanExtra("remote", false));
        assertEquals(result.getVideoId(), intent.getStringExtra("id"));
        DownloadResponse response = JsonParser.fromJson(intent.getStringExtra(DownloadResponse.class.getName()), DownloadResponse.class);
        // Rain Over Lisbon has a direct file link, which the player receives as the song's path.
        assertEquals("http://localhost:8765/files/rain_over_lisbon.mp3", response.getPath());
    }

    @Test
    public void aResultWithoutADirectLinkPlaysAndDownloadsThroughTheServedConverter() {
        SearchResult result = result("summer", "Summer Rain");
        search.onPlayClick(result);
        // Without a direct link the player starts only after the converter answers, so the test
        // waits for it.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("remote", false));
        DownloadResponse response = JsonParser.fromJson(intent.getStringExtra(DownloadResponse.class.getName()), DownloadResponse.class);
        assertEquals("http://localhost:8765/files/summer_rain.mp3", response.getPath());

        // The download uses the same converted link, handed to DownloadManager once the dialog is
        // confirmed.
        search.onDownloadClick(result);
        confirm();
        TestSupport.await(() -> shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount() == 1);
        assertEquals("http://localhost:8765/files/summer_rain.mp3", TestSupport.lastDownload().getUri().toString());
    }

    @Test
    public void playThroughTheDefaultConverterEndsInTheConverterChainsError() {
        // Saving this config replaces the served one, so play goes through the default converter.
        Config.fromSP(null).save(activity);
        search.onPlayClick(result("summer", "Summer Rain"));

        TestSupport.await(() -> activity.getString(R.string.error_loading_link).equals(ShadowToast.getTextOfLatestToast()));
        // The failed chain starts no player.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mp3DownloadIsStoredAndListed() throws Exception {
        search.onDownloadClick(result("lisbon", "Rain Over Lisbon"));
        confirm();
        // Marks the pending download successful, which stores it and fills the Downloads list.
        TestSupport.completeLastDownload(DownloadManager.STATUS_SUCCESSFUL);

        DownloadsFragment downloads = (DownloadsFragment) activity.getSupportFragmentManager().getFragments().get(1);
        RecyclerView list = downloads.getView().findViewById(R.id.recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Rain Over Lisbon", new SQLDatabaseAdapter(activity).loadMusic(false).get(0).getTitle());
        // The file name is the title plus its extension inside the ZuzuMusic folder.
        assertTrue(new SQLDatabaseAdapter(activity).loadMusic(false).get(0).getPath().endsWith("ZuzuMusic/Rain Over Lisbon.mp3"));
    }

    @Test
    public void videoDownloadTakesTheExtractedStreamAndLandsOnVideos() throws Exception {
        search.onDownloadVideoClick(result("summer", "Summer Rain"));
        confirm();
        TestSupport.await(() -> shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount() == 1);

        // The video download takes the mp4 stream extracted for the result, not the mp3.
        assertEquals("http://localhost:8765/files/summer_rain.mp4", TestSupport.lastDownload().getUri().toString());
        TestSupport.completeLastDownload(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("Summer Rain", new SQLDatabaseAdapter(activity).loadVideos().get(0).getTitle());
        RecyclerView videos = activity.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.recycler);
        // The finished video shows on the Videos screen, fragment index 2.
        assertEquals(1, videos.getAdapter().getItemCount());
    }
}
