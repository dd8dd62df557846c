/*
 * Checks that UrlBuilder form-encodes a query and places it in the search URL, together with the
 * source and the device's language.
 */
package com.garlerio.effect.vendor;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theQueryIsFormEncodedIntoTheSearchUrl() {
        String query = UrlBuilder.encodeQuery("rock & roll/ü", context);
        // Spaces become "+", "&" and "/" are percent-encoded, and "ü" is sent as its two UTF-8
        // bytes.
        assertEquals("rock+%26+roll%2F%C3%BC", query);
        assertEquals("http://localhost:8765/search?query=" + query + "&source=youtube&lang=" + Locale.getDefault().getLanguage(),
                UrlBuilder.buildSearchUrl(query, context));
        // A null query encodes to an empty string.
        assertEquals("", UrlBuilder.encodeQuery(null, context));
    }
}
