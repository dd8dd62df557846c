/*
 * Checks AdsUtils' counters, kept per key for the app context. An ad becomes due on the third
 * count for its key, asking resets that key's count, and keys don't share counts. An ad switched
 * off in the saved Config is never due, though asking still resets its count.
 */
package com.garlerio.effect.utils;

import android.content.Context;

import com.garlerio.effect.models.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theAdIsDueOnTheThirdCountWhichStartsTheCountAgain() {
        AdsUtils.incrementCount(context, "SEARCH");
        AdsUtils.incrementCount(context, "SEARCH");
        // Two counts are not yet enough.
        assertFalse(AdsUtils.isAdDue(context, "SEARCH"));
        AdsUtils.incrementCount(context, "SEARCH");
        // On the third count isAdDue returns true and sets SEARCH back to 0. PLAY was never
        // counted and still reads 0.
        assertTrue(AdsUtils.isAdDue(context, "SEARCH"));
        assertEquals(0, AdsUtils.getCount(context, "SEARCH"));
        assertEquals(0, AdsUtils.getCount(context, "PLAY"));
    }

    @Test
    public void anInactiveAdIsNeverDueButItsCountStartsAgain() throws Exception {
        JSONObject json = new JSONObject(Config.getDefaultValues());
        json.getJSONObject("ads").getJSONObject("ads_play_inter").put("isActive", false);
        // The config must be saved for isAdDue to see ads_play_inter as inactive.
        Config.fromJson(json.toString()).save(context);
        // A count of 3 would make the ad due if it were active.
        AdsUtils.saveCount(3, context, "PLAY");

        assertFalse(AdsUtils.isAdDue(context, "PLAY"));
        assertEquals(0, AdsUtils.getCount(context, "PLAY"));
    }
}
