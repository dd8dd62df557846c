package com.garlerio.effect.models;

/**
 * Memo is a SearchResult that reads its id from id and its thumbnail from artwork_url.
 */
public class Memo extends SearchResult {
    public String artwork_url;
    public String id;

    public Memo() {
    }

    /**
     * Overrides the base getter to return this class's own id field instead.
     */
    @Override
    public String getVideoId() {
        return id;
    }

    @Override
    public String getThumbnail() {
        return artwork_url;
    }


}
