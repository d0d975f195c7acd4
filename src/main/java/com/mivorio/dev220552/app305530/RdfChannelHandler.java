package com.mivorio.dev220552.app305530;

import com.b.a.a.c;
import com.xml.parser.element.ElementHandler;

import java.util.ArrayList;

/**
 * RSS 1.0 (RDF): the channel, which holds no item; its image is every item's channel image.
 */
final class RdfChannelHandler extends FeedHandler {

    RdfChannelHandler() {
        super("/rdf:RDF/channel");
    }

    @Override
    void addRules(HandlerListBuilder builder, ArrayList<ElementHandler> rules) {
        // The path is absolute: in RDF the image sits beside the channel, not inside it.
        rules.add(builder.field(c.TEXT, "/rdf:RDF/image/url", "channel_image"));
    }

    @Override
    public void a(int index, String value, Object target) {
        // The channel is no item: nothing to reset or store
    }
}
