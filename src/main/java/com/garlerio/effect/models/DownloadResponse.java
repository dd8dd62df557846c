/*
 * DownloadResponse is a media item that can be both played and downloaded, through Playable and
 * Downloadable. It is built either from a search result plus a stream URL, or from the fields of a
 * local file. getPath prefers the local file path and falls back to the URL. Two instances are
 * equal when their ids are equal and not null, and hashCode uses the id in the same way.
 */
package com.garlerio.effect.models;

import android.graphics.Bitmap;

import com.garlerio.effect.vendor.Downloadable;

public class DownloadResponse extends Response implements Playable,Downloadable {

    /**
     * Public so callers can assign them directly; getThumbBitmap returns thumbBitmap as it is,
     * which is null until someone sets it.
     */
    public String thumbnail;
    public String artist;
    public Bitmap thumbBitmap;

    public boolean processed = false;

    private String categories, step_id,video_url,view_count,status;
    private boolean ready;
    private float progress,step_progress,average_rating;
    private int bitrate;
    private Long length,expires_in;
    private String title,extension,id;
    private String url;
    private String filepath;
    private String duration;
    /**
     * Playback state that players change through setPlaying and setBuffering; both start false.
     */
    private boolean isPlaying = false;
    private boolean isBuffering = false;


    /**
     * Built for streaming: filepath stays null, so getPath returns this url until setFilePath is
     * called.
     */
    public DownloadResponse(SearchResult searchResult, String url) {
        this.url = url;
        this.title = searchResult.getTitle();
        this.id = searchResult.getVideoId();
        this.thumbnail = searchResult.getThumbnail();
        this.extension = searchResult.getExtension();
    }

    /**
     * Built for a local file: url stays null, so getPath returns filepath, or null when filepath
     * is null as well.
     */
    public DownloadResponse(String title, String artist, String extension, String filepath, String thumbnail, String id) {
        this.title = title;
        this.artist = artist;
        this.extension = extension;
        this.filepath = filepath;
        this.thumbnail = thumbnail;
        this.id = id;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
    public String getExtension() { return extension; }
    public String getStatus(){return status;}

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDuration() {
        return duration;
    }

    @Override
    public void setDuration(String duration) {
        this.duration = duration;
    }
    @Override
    public void setBuffering(boolean isBuffering) {
        this.isBuffering = isBuffering;
    }

    @Override
    public boolean isBuffering() {
        return isBuffering;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public Long getLength() {
        return length;
    }

    public String getArtist() {
        return artist;
    }

    public String getCategories() {
        return categories;
    }

    public int getBitrate() {
        return bitrate;
    }

    public float getAverageRating() {
        return average_rating;
    }

    public String getView_count() {
        return view_count;
    }

    public float getProgress() {
        return progress;
    }

    public boolean isReady() {
        return ready;
    }

    public String getStep_id() {
        return step_id;
    }

    public float getStep_progress() {
        return step_progress;
    }

    public Long getExpires_in() {
        return expires_in;
    }


    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    @Override
    public String getPath() {
        // Example: after the first constructor with url "u", getPath returns "u"; after
        // setFilePath("f") it returns "f".
        if (filepath == null)
            return getUrl();
        return filepath;
    }

    @Override
    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public String getVideoUrl() {
        return video_url;
    }

    @Override
    public void setFilePath(String path) {
        this.filepath = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DownloadResponse response = (DownloadResponse) o;
        // Equality uses the id alone; an item with a null id equals only itself, because the
        // identity check above runs first.
        return id != null && response.id != null && id.equals(response.id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals.
        return id != null ? id.hashCode() : 0;
    }
}
