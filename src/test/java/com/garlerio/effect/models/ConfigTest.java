/*
 * Checks Config.fromJson: a complete object keeps its own values, but an object that lacks any key
 * gives the default config in full.
 */
package com.garlerio.effect.models;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void aMissingKeyGivesTheWholeDefaultConfig() throws Exception {
        JSONObject json = new JSONObject(Config.getDefaultValues()).put("search_url", "youtube").put("convert_ref", "ytdl-one");
        assertEquals("youtube", Config.fromJson(json.toString()).getSearchUrl());

        // Once dl_ref is gone, the search_url "youtube" and convert_ref "ytdl-one" set above are
        // dropped as well, and the defaults "" and "one" come back.
        json.remove("dl_ref");
        Config config = Config.fromJson(json.toString());
        assertEquals("", config.getSearchUrl());
        assertEquals("one", config.getConvertRef());
    }
}
