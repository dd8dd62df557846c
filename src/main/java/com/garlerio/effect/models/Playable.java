/*
 * Playable is the contract a player uses for an item: identity, display data, a path to play, and
 * playing and buffering state.
 */
package com.garlerio.effect.models;

import android.graphics.Bitmap;

public interface Playable {
    String getId();
    String getTitle();
    String getThumbnail();

    // returns: file path or url
    String getPath();
    boolean isPlaying();
    void setPlaying(boolean isPlaying);
    /**
     * Redeclaring equals does not force implementers to override it, because Object already
     * provides it.
     */
    boolean equals(Object other);
    String getArtist();
    void setDuration(String duration);
    String getDuration();
    void setBuffering(boolean isBuffering);
    boolean isBuffering();
    Bitmap getThumbBitmap();
}
