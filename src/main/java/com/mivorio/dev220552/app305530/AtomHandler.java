/*
 * Registers the rules that copy Atom elements into named item fields. Each rule is built from a
 * path, either under the entry path passed to the superclass or at feed level. Entry links go
 * through RssLinkHandler.
 */
package com.mivorio.dev220552.app305530;

import com.b.a.a.c;
import com.xml.parser.element.ElementHandler;

import java.util.ArrayList;

/**
 * Atom: entries under /feed, their links read by RssLinkHandler, relative links resolved against
 * xml:base.
 */
final class AtomHandler extends FeedHandler {

    AtomHandler() {
        // addRules builds every per-entry path from getPath().
        super("/feed/entry");
    }

    @Override
    void addRules(HandlerListBuilder builder, ArrayList<ElementHandler> rules) {
        String entry = getPath();
        // The feed-level xml:base is stored as feed_xmlbase, apart from each entry's own xmlbase.
        rules.add(builder.field(c.ATTRIBUTES, "/feed", "feed_xmlbase", "xml:base"));
        rules.add(builder.field(c.ATTRIBUTES, entry, "xmlbase", "xml:base"));
        rules.add(builder.field(c.TEXT, entry + "/title", "title"));
        // The Atom id is stored in the guid field.
        rules.add(builder.field(c.TEXT, entry + "/id", "guid"));
        rules.add(builder.field(c.TEXT, entry + "/summary", "description"));
        rules.add(builder.field(c.TEXT, entry + "/content", "content"));
        rules.add(builder.field(c.TEXT, entry + "/published", "pubdate"));
        rules.add(builder.field(c.TEXT, entry + "/updated", "updated"));
        // The link element's type, rel and href attributes are passed to RssLinkHandler.
        rules.add(new RssLinkHandler(builder, c.ATTRIBUTES, entry + "/link", "type", "rel", "href"));
        // A feed-level path, so it is read once per feed rather than per entry.
        rules.add(builder.field(c.TEXT, "/feed/logo", "channel_image"));
    }
}
