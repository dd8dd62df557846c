/*
 * Stand-in for the NewPipe extractor library (which is not served by any registry),
 * written for this project.
 */
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.InfoItem;

public class StreamInfoItem extends InfoItem {
    public StreamInfoItem(String name, String url, String thumbnailUrl) {
        super(InfoType.STREAM, name, url, thumbnailUrl);
    }
}
