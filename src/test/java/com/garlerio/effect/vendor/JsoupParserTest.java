/*
 * Checks JsoupParser.parseSounds over blocks that each hold a title and an mp3 link, and may hold
 * a waveform link.
 */
package com.garlerio.effect.vendor;

import com.garlerio.effect.models.Sound;

import org.jsoup.Jsoup;
import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

public class JsoupParserTest {

    private static String block(String title, boolean waveform) {
        return "<div class='s'><a class='title'>" + title + "</a><a class='mp3_file' href='/" + title + ".mp3'></a>"
                + (waveform ? "<a class='waveform' href='/" + title + ".png'></a>" : "") + "</div>";
    }

    @Test
    public void soundsAreReadUpToTheFirstBlockThatLacksAPart() {
        // The second block has no waveform link. Reading stops there, so the third block is
        // skipped even though it is complete.
        String page = block("one", true) + block("two", false) + block("three", true);
        List<Sound> sounds = JsoupParser.parseSounds(Jsoup.parse(page, "http://host/tags/x").select(".s"));

        assertEquals(List.of("one"), sounds.stream().map(Sound::getTitle).collect(Collectors.toList()));
        assertEquals("http://host/one.mp3", sounds.get(0).getDownloadUrl());
        assertEquals("http://host/one.png", sounds.get(0).getImageUrl());
    }
}
