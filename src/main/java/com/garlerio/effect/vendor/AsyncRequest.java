/*
 * Runs one HTTP request off the main thread with OkHttp and hands the response bytes to a listener
 * on the main thread. Callers first add headers and may pick a POST body on the shared request
 * builder, then call fetch, which stores the listener and starts the task. onPreExecute reports
 * the start, doInBackground sets the URL and executes the call, and onPostExecute reports the
 * finish and then success or failure. If no post method is called, the builder sends a GET.
 */
package com.garlerio.effect.vendor;

import android.os.AsyncTask;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class AsyncRequest extends AsyncTask<String, Void, byte[]> {
    private OkHttpClient client;
    /**
     * Shared by addHeader, every post method and buildRequest, so all configuration must happen
     * before fetch, because the background thread reads it.
     */
    private Request.Builder requestBuilder;
    private AsyncRequestListener listener;

    @Override
    protected byte[] doInBackground(String... params) {
       return fetchBytes(params);
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        deliverResult(bytes);
    }
    public AsyncRequest() {
        this.client = new OkHttpClient();
        this.requestBuilder = new Request.Builder();
        // Connecting and reading each wait at most 30 seconds, after which the call throws an
        // IOException that fetchBytes turns into a null result.
        this.client.setConnectTimeout(30, TimeUnit.SECONDS);
        this.client.setReadTimeout(30, TimeUnit.SECONDS);
        // Restricts the client to HTTP/1.1, so no HTTP/2 negotiation takes place.
        this.client.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
    }

    public void addHeader(String name, String value) {
        requestBuilder.addHeader(name, value);
    }

    /**
     * The keys are already percent-encoded brackets, so addEncoded sends them unchanged; url and
     * ext are also added without encoding, so callers must pass them already encoded.
     */
    public void postUrlValidation(String url, String ext) {
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        formBuilder.addEncoded("function", "validate");
        formBuilder.addEncoded("args%5Bdummy%5D", "1");
        formBuilder.addEncoded("args%5BurlEntryUser%5D", url);
        formBuilder.addEncoded("args%5BfromConvert%5D", "urlconverter");
        formBuilder.addEncoded("args%5BrequestExt%5D", ext);
        formBuilder.addEncoded("args%5BnbRetry%5D", "0");
        formBuilder.addEncoded("args%5BvideoResolution%5D", "-1");
        formBuilder.addEncoded("args%5BaudioBitrate%5D", "0");
        formBuilder.addEncoded("args%5BaudioFrequency%5D", "0");
        formBuilder.addEncoded("args%5Bchannel%5D", "stereo");
        formBuilder.addEncoded("args%5Bvolume%5D", "0");
        formBuilder.addEncoded("args%5BstartFrom%5D", "-1");
        formBuilder.addEncoded("args%5BendTo%5D", "-1");
        formBuilder.addEncoded("args%5Bcustom_resx%5D", "-1");
        formBuilder.addEncoded("args%5Bcustom_resy%5D", "-1");
        formBuilder.addEncoded("args%5BadvSettings%5D", "false");
        formBuilder.addEncoded("args%5BaspectRatio%5D", "-1");
        RequestBody body = formBuilder.build();
        // Every post method calls method("POST", ...) on the same builder, so whichever runs last
        // decides the body.
        requestBuilder.method("POST", body);
    }

    public void postSoundId(String id) {
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        formBuilder.addEncoded("id", id);
        RequestBody body = formBuilder.build();
        requestBuilder.method("POST", body);
    }

    public void postEncodedForm(String encodedForm) {
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        // Every pair must contain "=", or parts[1] throws. A value may be empty or hold a further
        // "=": "a=&b=x=y" sends a as "" and b as "x=y".
        String[] keyValues = encodedForm.split("&");
        for (String keyValue: keyValues) {
            String[] parts = keyValue.split("=", 2);
            // Key and value go out exactly as given, so the string must already be form-encoded.
            formBuilder.addEncoded(parts[0], parts[1]);
        }
        RequestBody body = formBuilder.build();
        requestBuilder.method("POST", body);
    }

    public void postJson(String jsonBody) {
        // The body string is encoded as UTF-8, matching the declared charset.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody);
        requestBuilder.method("POST", body);

    }

    /**
     * AsyncTask lets an instance execute only once, so each request needs a new AsyncRequest; the
     * listener stored here is the one onPreExecute and deliverResult read.
     */
    public void fetch(String url, AsyncRequestListener listener) {
        this.listener = listener;
        execute(url);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Only urls[0] is used. Returns null for a non-2xx status, a missing body, or an IOException
     * such as a timeout; otherwise the whole body is read into memory.
     */
    protected byte[] fetchBytes(String... urls) {
        byte[] bytes = null;
        try {
            Response response = client.newCall(buildRequest(urls[0])).execute();
            if (response.isSuccessful() && response.body() != null) {
                bytes = response.body().bytes();
            } else if (response.body() != null) {
                // Closing the unread body releases the connection.
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;
    }
    /**
     * onFinish always comes before the outcome. Success is reported as 200 whatever the real 2xx
     * status was, and any failure as 401 with no headers, entity or throwable.
     */
    protected void deliverResult(byte[] bytes) {
        super.onPostExecute(bytes);
        if (listener == null) {
            return;
        }
        listener.onFinish();
        if (bytes != null) {
            listener.onSuccess(200, null, bytes);
        } else {
            listener.onFailure(401, null, null, null);
        }
    }

    /**
     * Changes the shared builder, so the URL given to fetch replaces any earlier one.
     */
    private Request buildRequest(String url) {
        requestBuilder.url(url);
        return requestBuilder.build();
    }


    public interface AsyncRequestListener {
        void onStart();
        void onSuccess(int code, Header[] headers, byte[] entity);
        void onFailure(int code, Header[] headers, byte[] entity, Throwable e);
        void onFinish();
    }


}
