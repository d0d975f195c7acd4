package com.mivorio.dev220552.app305530;

import com.b.a.a.c;
import com.xml.parser.element.ElementHandler;

import java.util.ArrayList;

/**
 * Builds RssService's parser rules for a feed format: the format's item rule, its own rules, and
 * the thumbnail and media rules of the Media RSS elements that any format may carry.
 */
final class HandlerListBuilder {

    final ArrayList<ElementHandler> addHandlers(ArrayList<ElementHandler> list, FeedHandler format, boolean mediaSupport,
            boolean youTubeFeed, boolean extractThumbnails) {
        // Every media rule is prefixed with the item path so it fires only inside an item.
        String item = format.getPath();
        // Set before parsing so the item's end step knows whether to extract a thumbnail.
        format.extractThumbnails = extractThumbnails;
        // First, so that an item is reset before the other rules of its start tag fill it
        list.add(format);
        // The format's own rules follow its item rule, so they see an item already reset.
        format.addRules(this, list);
        list.add(new MediaThumbnailHandler(this, c.ATTRIBUTES, item + "/media:thumbnail", "url"));
        if (mediaSupport) {
            list.add(field(c.ATTRIBUTES, item + "/media:content", "media_link", "url"));
        }
        if (youTubeFeed) {
            // These feeds nest thumbnail and description inside media:group.
            list.add(new MediaThumbnailHandler(this, c.ATTRIBUTES, item + "/media:group/media:thumbnail", "url"));
            list.add(field(c.TEXT, item + "/media:group/media:description", "description"));
        }
        return list;
    }

    /** A rule that sets the item's key (an RssItem.setElement key) from an element's text or from its one attribute. */
    final ElementHandler field(c kind, String path, final String key, String... attribute) {
        return new com.b.a.a.a(kind, path, attribute) {
            @Override
            public void a(int index, String value, Object target) {
                // A null value leaves the item's field as it was.
                if (value != null) {
                    ((RssItem) target).setElement(key, value);
                }
            }
        };
    }
}
