/*
 * A downloadable sound built from a title, an mp3 link and a waveform image link. The mp3 link
 * answers both getUrl and getDownloadUrl, and the waveform link answers both getImageUrl and
 * getThumbnail. filePath stays null until DownloadHelper calls setFilePath after a successful
 * download, so getPath is null before then. SoundActivity reads the playing and buffering flags to
 * decide whether a tap stops the sound or plays it.
 */
package com.garlerio.effect.models;

import com.garlerio.effect.support.Model;
import com.garlerio.effect.vendor.Downloadable;

/**
 * A sound of a tag page: its mp3 link and its waveform image. The file path is set once it is
 * downloaded.
 */
public class Sound extends Model implements Downloadable {
    private String title, mp3Url, waveformUrl, filePath;
    /**
     * Not set by the constructor, so both are false until their setters are called.
     */
    private boolean playing, buffering;

    public Sound(String title, String mp3Url, String waveformUrl) {
        this.title = title;
        this.mp3Url = mp3Url;
        this.waveformUrl = waveformUrl;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        return mp3Url;
    }

    public String getDownloadUrl() {
        return mp3Url;
    }

    public String getImageUrl() {
        return waveformUrl;
    }

    public String getThumbnail() {
        return waveformUrl;
    }

    public String getArtist() {
        return "";
    }

    public String getPath() {
        return filePath;
    }

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
    }
}
