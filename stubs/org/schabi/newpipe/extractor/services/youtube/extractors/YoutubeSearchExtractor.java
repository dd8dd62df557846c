/*
 * Stand-in for the NewPipe extractor library (which is not served by any registry),
 * written for this project.
 */
package org.schabi.newpipe.extractor.services.youtube.extractors;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/** Reads the result page of host + "/results"; the host is the system property newpipe.youtube.host. */
public class YoutubeSearchExtractor {
    private final String query;
    private InfoItemsPage initialPage;

    public YoutubeSearchExtractor(String query, String contentCountry) {
        this.query = query;
    }

    public void fetchPage() throws IOException, ExtractionException {
        String host = System.getProperty("newpipe.youtube.host", "https://www.youtube.com");
        String url = host + "/results?search_query=" + URLEncoder.encode(query, "UTF-8");
        Document doc = Jsoup.parse(NewPipe.getDownloader().download(url), url);
        List<InfoItem> items = new ArrayList<>();
        for (Element div : doc.select("div.item")) {
            String type = div.attr("data-type");
            Element a = div.selectFirst("a.title");
            Element img = div.selectFirst("img.thumb");
            String name = a == null ? "" : a.text();
            String thumb = img == null ? "" : img.absUrl("src");
            String href = a == null ? "" : a.absUrl("href");
            if (type.equals("stream")) {
                items.add(new StreamInfoItem(name, "https://www.youtube.com/watch?v=" + div.attr("data-id"), thumb));
            } else if (type.equals("channel")) {
                items.add(new InfoItem(InfoItem.InfoType.CHANNEL, name, href, thumb));
            } else if (type.equals("playlist")) {
                items.add(new InfoItem(InfoItem.InfoType.PLAYLIST, name, href, thumb));
            }
        }
        initialPage = new InfoItemsPage(items);
    }

    public InfoItemsPage getInitialPage() {
        return initialPage;
    }

    public static class InfoItemsPage {
        private final List<InfoItem> items;

        public InfoItemsPage(List<InfoItem> items) {
            this.items = items;
        }

        public List<InfoItem> getItems() {
            return items;
        }
    }
}
