/*
 * Maps the elements of each RSS 1.0 item to FeedItems columns; the item path comes from the
 * constructor, and the date is read from dc:date.
 */
package com.mivorio.dev220552.app305530;

import com.b.a.a.c;
import com.xml.parser.element.ElementHandler;

import java.util.ArrayList;

/**
 * RSS 1.0 (RDF): items under /rdf:RDF, beside the channel, dated by Dublin Core.
 */
final class RdfItemHandler extends FeedHandler {

    RdfItemHandler() {
        super("/rdf:RDF/item");
    }

    @Override
    void addRules(HandlerListBuilder builder, ArrayList<ElementHandler> rules) {
        String item = getPath();
        rules.add(builder.field(c.TEXT, item + "/title", "title"));
        rules.add(builder.field(c.TEXT, item + "/link", "link"));
        rules.add(builder.field(c.TEXT, item + "/description", "description"));
        rules.add(builder.field(c.TEXT, item + "/content:encoded", "encoded"));
        // dc:date fills pubdate, the column that RSS 2.0's pubDate fills, so the list shows both
        // feed kinds alike.
        rules.add(builder.field(c.TEXT, item + "/dc:date", "pubdate"));
    }
}
