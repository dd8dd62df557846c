/*
 * Starts MainActivity against the local test server and checks its first launch: four screens in a
 * fixed order, the served config saved to the default shared preferences, and a request for
 * storage permission.
 */
package com.garlerio.effect;

import android.Manifest;
import android.preference.PreferenceManager;

import com.garlerio.effect.activities.MainActivity;
import com.garlerio.effect.fragments.DownloadsFragment;
import com.garlerio.effect.fragments.SearchFragment;
import com.garlerio.effect.fragments.TagsFragment;
import com.garlerio.effect.fragments.VideoFragment;
import com.garlerio.effect.models.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnFourScreensWithTheServedConfigSavedAndAsksForStorage() throws Exception {
        TestSupport.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The config arrives asynchronously, so the checks wait until the preferences hold it.
        TestSupport.await(() -> PreferenceManager.getDefaultSharedPreferences(activity).contains("config"));

        Class<?>[] screens = activity.getSupportFragmentManager().getFragments().stream().map(Object::getClass).toArray(Class<?>[]::new);
        assertArrayEquals(new Class<?>[]{SearchFragment.class, DownloadsFragment.class, VideoFragment.class, TagsFragment.class}, screens);
        assertEquals("ytdl-one", Config.fromSP(activity).getConvertRef());
        // A default of -1 makes the check fail if userType was never written.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("userType", -1));
        // No permission is granted in this test, so the activity has to ask for storage itself.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
