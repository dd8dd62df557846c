/*
 * Stand-in for the NewPipe extractor library (which is not served by any registry),
 * written for this project.
 */
package org.schabi.newpipe.extractor;

public class InfoItem {
    public enum InfoType { STREAM, PLAYLIST, CHANNEL }

    private final InfoType infoType;
    private final String name;
    private final String url;
    private final String thumbnailUrl;

    public InfoItem(InfoType infoType, String name, String url, String thumbnailUrl) {
        this.infoType = infoType;
        this.name = name;
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
    }

    public InfoType getInfoType() {
        return infoType;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
