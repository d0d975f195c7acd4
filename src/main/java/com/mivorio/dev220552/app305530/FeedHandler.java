package com.mivorio.dev220552.app305530;

import com.b.a.a.c;
import com.xml.parser.element.ElementHandler;

import java.util.ArrayList;

/**
 * A feed format's rule on its item element (an RSS item, an Atom entry): each item starts empty
 * and, at its end, takes the first image of its HTML as thumbnail where it has none (when asked)
 * and is stored. The format adds the rules that fill the item from its elements.
 */
abstract class FeedHandler extends com.b.a.a.a {
    /**
     * Set by HandlerListBuilder.addHandlers before parsing starts.
     */
    boolean extractThumbnails;

    FeedHandler(String itemPath) {
        super(c.ELEMENT, itemPath);
    }

    /** Adds this format's rules for the item's elements (and the feed's own) to rules. */
    abstract void addRules(HandlerListBuilder builder, ArrayList<ElementHandler> rules);

    @Override
    public void a(int index, String value, Object target) {
        RssItem item = (RssItem) target;
        // Index 0 is the item's start tag, any other its end; resetting at the start keeps the
        // previous item's fields out.
        if (index == 0) {
            item.reset();
        } else {
            if (extractThumbnails) {
                // The three fields are joined in this order, so an image in the description comes
                // before one in the content.
                item.extractThumbnail(item.description + item.content + item.encodedContent);
            }
            item.save();
        }
    }
}
