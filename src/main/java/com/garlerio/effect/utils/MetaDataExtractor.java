package com.garlerio.effect.utils;

import android.media.MediaMetadataRetriever;

import com.garlerio.effect.models.DownloadResponse;

public class MetaDataExtractor {

    public void fillMetadata(MediaMetadataRetriever mediaMetadataRetriever, DownloadResponse response){
        String length = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long seconds = Long.parseLong(length) % 60000 / 1000;
        // Minutes and two-digit seconds from milliseconds, e.g. "185000" gives "3:05". A null or
        // non-numeric duration throws NumberFormatException.
        String time = String.format("%s:%02d", Long.parseLong(length) / 60000, seconds);
        response.setDuration(time);
        // set artist if not set
        if (response.artist == null || response.artist.equalsIgnoreCase("")) {
            response.artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        }
    }
}
