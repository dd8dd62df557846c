/*
 * Checks the adapter's filter: a query matches every title that contains it, whatever the letter
 * case, and an empty query brings the full list back.
 */
package com.garlerio.effect.adapters;

import com.garlerio.effect.R;
import com.garlerio.effect.TestSupport;
import com.garlerio.effect.models.DownloadResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MusicAdapterTest {

    @Test
    public void theFilterShowsTitlesThatHoldTheTextAndAnEmptyTextShowsAll() {
        ArrayList<DownloadResponse> songs = new ArrayList<>();
        for (String title : new String[]{"Heavy Rain", "Wind", "rainbow"})
            songs.add(new DownloadResponse(title, "", "mp3", "/" + title, "", title));
        // Of the three titles, "Heavy Rain" and "rainbow" contain "rain" in some letter case,
        // while "Wind" does not.
        MusicAdapter adapter = new MusicAdapter(songs, R.layout.item_music, RuntimeEnvironment.getApplication());

        adapter.getFilter().filter("RAIN");
        // An Android Filter works out its results off the main thread and then posts them to the
        // main looper, so the count is polled through await instead of being read at once.
        TestSupport.await(() -> adapter.getItemCount() == 2);
        adapter.getFilter().filter("");
        TestSupport.await(() -> adapter.getItemCount() == 3);
    }
}
