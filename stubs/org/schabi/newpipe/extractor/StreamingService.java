/*
 * Stand-in for the NewPipe extractor library (which is not served by any registry),
 * written for this project.
 */
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeSearchExtractor;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeStreamExtractor;

/** The YouTube service, the only one in this stand-in. */
public class StreamingService {
    public YoutubeSearchExtractor getSearchExtractor(String query, String contentCountry) {
        return new YoutubeSearchExtractor(query, contentCountry);
    }

    public YoutubeStreamExtractor getStreamExtractor(String url) {
        return new YoutubeStreamExtractor(url);
    }
}
