/*
 * JsoupRequest downloads and parses an HTML page with Jsoup on an AsyncTask background thread. The
 * subclass receives either the parsed Document or an error string resource on the main thread. The
 * optional listener is told loading true before the fetch and false after it, before the outcome
 * callback runs.
 */
package com.garlerio.effect.models;

import android.os.AsyncTask;

import com.garlerio.effect.R;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public abstract class JsoupRequest extends AsyncTask<Void,Void,Document> {
    private String url;
    private LoadingListener loadingListener;

    public JsoupRequest(String url,LoadingListener loadingListener)
    {
        this.url = url;
        this.loadingListener = loadingListener;
    }
    /**
     * An AsyncTask can be executed only once, so a second start on the same instance throws
     * IllegalStateException; create a new request for each fetch.
     */
    public void start()
    {
        execute();
    }

    @Override
    protected Document doInBackground(Void... params) {
        Document doc = null;
        try {
            doc = Jsoup.connect(url).get();
        } catch (IOException e) {
            // onPostExecute reports the failure on the main thread, where a toast can show.
            e.printStackTrace();
            return null;
        }
        return doc;
    }

    @Override
    protected void onPostExecute(Document document) {
        super.onPostExecute(document);
        // Loading is switched off before onError or onSuccess runs, so those callbacks can start a
        // new request without the flag being overwritten.
        if (loadingListener!=null)
            loadingListener.setLoading(false);
        if (document == null)
            onError(R.string.error_null);
        else
            onSuccess(document);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (loadingListener!=null)
            loadingListener.setLoading(true);
    }

    protected abstract void onError(int errorResource);
    protected abstract void onSuccess(Document doc);

    public interface LoadingListener{
        void setLoading(boolean loading);
    }
}
