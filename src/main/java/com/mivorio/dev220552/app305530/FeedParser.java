package com.mivorio.dev220552.app305530;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The podcast feed parser: an RSS feed's items, one FeedItemBuilder each, become the playlist's
 * episodes; an item's enclosure is the episode's audio, and an item without one is left out.
 * entries: the content types of the feeds it reads, which a stream request is given up on before
 * its body is read.
 */
final class FeedParser {
    static final List<String> entries = Arrays.asList("application/rss+xml", "application/atom+xml",
            "application/rdf+xml", "application/xml", "text/xml");

    /** Relative enclosure URLs are resolved against it. */
    private final String feedUrl;

    FeedParser(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    /**
     * The feed's episodes in feed order; the text is read as UTF-8 through EntityDecodingReader,
     * so the HTML entities feeds use reach the XML parser as the characters they name.
     */
    List<AudioItem> parse(InputStream in) throws IOException {
        List<AudioItem> episodes = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new EntityDecodingReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
            FeedItemBuilder item = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Prefixed names are matched as "prefix:name" whether or not the parser splits off
                // the prefix, so "itunes:duration" is found either way.
                String tag = parser.getPrefix() != null ? parser.getPrefix() + ":" + parser.getName() : parser.getName();
                // Each item start begins a fresh builder; tags outside an item leave item null and
                // are skipped by the last branch.
                if (event == XmlPullParser.START_TAG && "item".equals(tag)) {
                    item = new FeedItemBuilder(this);
                } else if (event == XmlPullParser.END_TAG && "item".equals(tag)) {
                    // Only an item with a non-empty enclosure URL becomes an episode.
                    if (item.enclosure.length() > 0) {
                        episodes.add(build(item));
                    }
                    item = null;
                } else if (event == XmlPullParser.START_TAG && item != null) {
                    read(parser, tag, item);
                }
            }
        } catch (XmlPullParserException e) {
            // Parse errors reach callers as IOException; episodes collected so far are discarded.
            throw new IOException(e);
        }
        return episodes;
    }

    private void read(XmlPullParser parser, String tag, FeedItemBuilder item) throws IOException, XmlPullParserException {
        switch (tag) {
        case "title":
            // nextText leaves the parser on the element's end tag, so the loop's next() continues
            // after it.
            item.name = parser.nextText().trim();
            break;
        case "link":
            item.url = parser.nextText().trim();
            break;
        case "description":
            item.summary = parser.nextText().trim();
            break;
        case "pubDate":
            item.pubDate = parser.nextText().trim();
            break;
        case "guid":
            item.guid = parser.nextText().trim();
            break;
        case "enclosure":
            // The audio URL is in the url attribute, not the element text, and is resolved against
            // the feed URL.
            item.enclosure = NetworkUtils.resolveUrl(parser.getAttributeValue(null, "url"), feedUrl);
            break;
        case "itunes:duration":
            item.duration = parseDuration(parser.nextText());
            break;
        default:
            break;
        }
    }

    private static AudioItem build(FeedItemBuilder item) {
        AudioItem episode = new AudioItem(item.enclosure, item.name, item.summary, TrackType.TRACK);
        episode.pubDate = item.pubDate;
        episode.duration = item.duration;
        return episode;
    }

    /**
     * Seconds from "h:mm:ss", "m:ss" or plain seconds; 0 when it is none of these.
     */
    private static int parseDuration(String text) {
        int seconds = 0;
        // Each part multiplies the total so far by 60: "1:02:03" gives (1*60+2)*60+3 = 3723,
        // "45:10" gives 2710, "90" gives 90. An empty text splits into one empty part and gives 0.
        for (String part : text.trim().split(":")) {
            try {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return seconds;
    }
}
