/*
 * Implements the extractor library's Downloader interface over a single OkHttpClient. init builds
 * the client and replaces the static instance; getInstance returns null until init has run.
 * download performs a blocking GET and returns the body as text.
 */
package com.garlerio.effect.utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's downloader for the NewPipe extractor, fetching pages with OkHttp.
 */
public class Downloader implements org.schabi.newpipe.extractor.Downloader {
    private static Downloader instance;
    private final OkHttpClient client;

    private Downloader(OkHttpClient client) {
        this.client = client;
    }

    public static Downloader init(OkHttpClient.Builder builder) {
        instance = new Downloader(builder.build());
        return instance;
    }

    public static Downloader getInstance() {
        return instance;
    }

    @Override
    public String download(String siteUrl) throws IOException {
        Request request = new Request.Builder().url(siteUrl).get().build();
        // try-with-resources closes the response and its body on every path, including the thrown
        // error.
        try (Response response = client.newCall(request).execute()) {
            // Any non-2xx status becomes an IOException; for example, a 404 gives "HTTP 404 for "
            // followed by the URL.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + siteUrl);
            }
            ResponseBody body = response.body();
            // A missing body yields an empty string instead of null.
            return body == null ? "" : body.string();
        }
    }
}
