/*
 * Stand-in for the NewPipe extractor library (which is not served by any registry),
 * written for this project.
 */
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.stream.VideoStream;

/** Reads the watch page of host + "/watch"; the host is the system property newpipe.youtube.host. */
public class YoutubeStreamExtractor {
    private final String url;
    private List<VideoStream> videoStreams = new ArrayList<>();

    public YoutubeStreamExtractor(String url) {
        this.url = url;
    }

    public void fetchPage() throws IOException, ExtractionException {
        String id = null;
        int q = url.indexOf('?');
        if (q >= 0) {
            for (String param : url.substring(q + 1).split("&")) {
                if (param.startsWith("v=")) {
                    id = param.substring(2);
                }
            }
        }
        if (id == null || id.isEmpty()) {
            throw new ExtractionException("No video id in " + url);
        }
        String host = System.getProperty("newpipe.youtube.host", "https://www.youtube.com");
        String pageUrl = host + "/watch?v=" + id;
        Document doc = Jsoup.parse(NewPipe.getDownloader().download(pageUrl), pageUrl);
        List<VideoStream> streams = new ArrayList<>();
        for (Element source : doc.select("video source")) {
            String type = source.attr("type");
            String format = type.startsWith("video/") ? type.substring(6) : type;
            streams.add(new VideoStream(source.absUrl("src"), format));
        }
        videoStreams = streams;
    }

    public List<VideoStream> getVideoStreams() {
        return videoStreams;
    }
}
