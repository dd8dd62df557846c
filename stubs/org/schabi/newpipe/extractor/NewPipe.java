/*
 * Stand-in for the NewPipe extractor library (which is not served by any registry),
 * written for this project.
 */
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.exceptions.ExtractionException;

public class NewPipe {
    private static Downloader downloader;
    private static final StreamingService YOUTUBE = new StreamingService();

    private NewPipe() {
    }

    public static void init(Downloader d) {
        downloader = d;
    }

    public static Downloader getDownloader() {
        return downloader;
    }

    public static StreamingService getService(int serviceId) throws ExtractionException {
        if (serviceId != 0) {
            throw new ExtractionException("No service with id " + serviceId);
        }
        return YOUTUBE;
    }
}
