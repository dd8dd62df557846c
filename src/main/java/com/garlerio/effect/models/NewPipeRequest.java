/*
 * NewPipeRequest runs a search through the NewPipe extractor on an AsyncTask background thread. It
 * turns each stream item on the first result page into a SearchResult. A successful run delivers
 * the list to onSuccess, even when it is empty. Any exception turns into null, and onError then
 * receives an error string resource. As in JsoupRequest, the listener is set to loading before the
 * work starts and cleared before the outcome callback runs.
 */
package com.garlerio.effect.models;

import android.os.AsyncTask;

import com.garlerio.effect.R;
import com.garlerio.effect.utils.Downloader;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeSearchExtractor;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public abstract class NewPipeRequest extends AsyncTask<Void,Void,ArrayList<SearchResult>> {
    private String query;
    private LoadingListener loadingListener;

    public NewPipeRequest(String query, LoadingListener loadingListener)
    {
        this.query = query;
        this.loadingListener = loadingListener;
    }
    public void start()
    {
        execute();
    }

    @Override
    protected ArrayList<SearchResult> doInBackground(Void... params) {
        try {
            ArrayList<SearchResult> result = new ArrayList<>();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Each run creates a new OkHttp builder and initializes Downloader and then NewPipe
            // before searching; NewPipe depends on Downloader's instance, so this order must be
            // kept.
            Downloader.init(builder);

            NewPipe.init(Downloader.getInstance() );
            final StreamingService service = NewPipe.getService(0);

            // If the service's extractor is not a YoutubeSearchExtractor, the cast throws
            // ClassCastException; the catch below turns it into null and onError.
            YoutubeSearchExtractor extractor = (YoutubeSearchExtractor) service.getSearchExtractor(query, "tr");
            // fetchPage performs network I/O, so it must stay on this background thread.
            extractor.fetchPage();


            // Only the initial page is read, and items of any type other than STREAM, such as
            // channels and playlists, are skipped.
            for (InfoItem item : extractor.getInitialPage().getItems()){
                if (item.getInfoType() == InfoItem.InfoType.STREAM){
                    StreamInfoItem streamItem = (StreamInfoItem) item;
                    SearchResult searchResult = new SearchResult();
                    searchResult.title = streamItem.getName();
                    searchResult.thumbnail = streamItem.getThumbnailUrl();
                    searchResult.setUrl(streamItem.getUrl());
                    // The id is the URL with the watch prefix removed; a URL in any other form is
                    // kept whole as the id.
                    searchResult.videoId = streamItem.getUrl().replace("https://www.youtube.com/watch?v=","");
                    result.add(searchResult);
                }
            }

            return result;
        } catch (Exception e) {
            // onPostExecute reports the failure on the main thread, where the screen can show it.
            e.printStackTrace();
            return null;
        }
    }


    @Override
    protected void onPostExecute(ArrayList<SearchResult> result) {
        super.onPostExecute(result);
        if (loadingListener!=null)
            loadingListener.setLoading(false);
        // Null means the background work failed; an empty list still counts as success.
        if (result == null)
            onError(R.string.error_null);
        else
            onSuccess(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (loadingListener!=null)
            loadingListener.setLoading(true);
    }

    protected abstract void onError(int errorResource);
    protected abstract void onSuccess(ArrayList<SearchResult> result);

    public interface LoadingListener{
        void setLoading(boolean loading);
    }
}
