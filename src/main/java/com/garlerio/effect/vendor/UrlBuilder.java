/*
 * Builds search request URLs from the base_url string resource and URL-encodes the query text
 * placed in them.
 */
package com.garlerio.effect.vendor;

import android.content.Context;
import android.widget.Toast;

import com.garlerio.effect.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class UrlBuilder {
    /**
     * Returns null without a context. The query is appended as given, so encoded text is expected:
     * encodeQuery turns "lo fi" into "lo+fi", and with language "en" the URL ends
     * "?query=lo+fi&source=youtube&lang=en".
     */
    public static String buildSearchUrl(String query, Context context) {
        if(context == null) return null;
        String lang = Locale.getDefault().getLanguage();
        return context.getString(R.string.base_url)
                + "?query="
                + query
                + "&source="
                + "youtube"
                + "&lang=" + lang;
    }

    public static String encodeQuery(String query, Context context) {
        if(context == null || query == null) return "";
        try {
            return URLEncoder.encode(query, "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.error_unsupported_char), Toast.LENGTH_SHORT).show();
            return "";
        }
    }
}
