/*
 * Checks that MetaDataExtractor.fillMetadata writes a file's duration into a DownloadResponse as
 * text in the form m:ss, and takes the artist from the file only when the response has none.
 */
package com.garlerio.effect.utils;

import android.media.MediaMetadataRetriever;

import com.garlerio.effect.models.DownloadResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MetaDataExtractorTest {

    /**
     * Builds a response for path with the given artist, then lets fillMetadata complete it from a
     * retriever opened on the same path.
     */
    private static DownloadResponse fill(String path, String artist) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        DownloadResponse response = new DownloadResponse("t", artist, "mp3", path, "", "1");
        new MetaDataExtractor().fillMetadata(retriever, response);
        return response;
    }

    @Test
    public void theDurationReadsAsMinutesAndTwoDigitSecondsAndAMissingArtistIsFilled() {
        // 185000 ms is 185 seconds, which is 3 minutes and 5 seconds, so the expected text is
        // "3:05", with the seconds padded to two digits.
        ShadowMediaMetadataRetriever.addMetadata("/song.mp3", MediaMetadataRetriever.METADATA_KEY_DURATION, "185000");
        ShadowMediaMetadataRetriever.addMetadata("/song.mp3", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");

        DownloadResponse unknown = fill("/song.mp3", "");
        assertEquals("3:05", unknown.getDuration());
        assertEquals("Band", unknown.getArtist());
        // A response that already names an artist keeps it rather than taking the file's "Band".
        assertEquals("Singer", fill("/song.mp3", "Singer").getArtist());
    }
}
