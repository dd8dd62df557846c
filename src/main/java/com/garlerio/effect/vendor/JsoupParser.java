/*
 * Turns scraped elements into Sound objects, using each element's .title text and the absolute
 * hrefs of its .mp3_file and .waveform links. Null or empty input gives an empty list.
 */
package com.garlerio.effect.vendor;

import com.garlerio.effect.models.Sound;

import java.util.ArrayList;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JsoupParser {

    public static ArrayList<Sound> parseSounds(Elements elements) {
        if (elements == null || elements.isEmpty()) {
            return new ArrayList<>();
        }

        ArrayList<Sound> sounds = new ArrayList<>();
        // An element that lacks any of the three children makes first() return null, which throws;
        // the catch ends the loop, so only the sounds parsed before it are returned.
        try {
            for (Element element : elements) {
                String name = element.select(".title").first().text();
                String mp3Url = element.select(".mp3_file").first().absUrl("href");
                String waveform = element.select(".waveform").first().absUrl("href");

                sounds.add(new Sound(name, mp3Url, waveform));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sounds;
    }
}
