package com.garlerio.effect.models;

import com.garlerio.effect.support.Model;

/**
 * One search hit, filled by Gson from the search service's items or by NewPipeRequest. The
 * extension says whether it is fetched as "mp3" or as "mp4".
 */
public class SearchResult extends Model {
    String title, thumbnail, videoId;
    private String url, extension;

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
