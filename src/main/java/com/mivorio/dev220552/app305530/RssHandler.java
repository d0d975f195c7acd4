/*
 * Maps the children of each RSS 2.0 item to FeedItems columns, along with the channel image. The
 * enclosure rule is added only when the screen asked for media support.
 */
package com.mivorio.dev220552.app305530;

import com.b.a.a.c;
import com.xml.parser.element.ElementHandler;

import java.util.ArrayList;

/**
 * RSS 2.0 (and 0.9x): items under /rss/channel; with media support, each item's enclosure is its
 * media link.
 */
final class RssHandler extends FeedHandler {
    /**
     * Fixed at construction; addRules reads it to decide on the media_link rule.
     */
    private final boolean mediaSupport;

    RssHandler(boolean mediaSupport) {
        super("/rss/channel/item");
        this.mediaSupport = mediaSupport;
    }

    @Override
    void addRules(HandlerListBuilder builder, ArrayList<ElementHandler> rules) {
        String item = getPath();
        rules.add(builder.field(c.TEXT, item + "/title", "title"));
        rules.add(builder.field(c.TEXT, item + "/link", "link"));
        rules.add(builder.field(c.TEXT, item + "/guid", "guid"));
        rules.add(builder.field(c.TEXT, item + "/description", "description"));
        rules.add(builder.field(c.TEXT, item + "/content:encoded", "encoded"));
        // Both date forms write pubdate, so an item with either one gets a date.
        rules.add(builder.field(c.TEXT, item + "/pubDate", "pubdate"));
        rules.add(builder.field(c.TEXT, item + "/dc:date", "pubdate"));
        // Thumbnails go through ThumbnailHandler rather than a plain field rule.
        rules.add(new ThumbnailHandler(builder, c.TEXT, item + "/image"));
        // An absolute path, not under the item, so the channel's image is stored with the items.
        rules.add(builder.field(c.TEXT, "/rss/channel/image/url", "channel_image"));
        if (mediaSupport) {
            // Only with media support does an item get a media_link, from its enclosure element's
            // url.
            rules.add(builder.field(c.ATTRIBUTES, item + "/enclosure", "media_link", "url"));
        }
    }
}
