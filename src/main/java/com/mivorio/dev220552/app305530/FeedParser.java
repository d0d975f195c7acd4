package com.mivorio.dev220552.app305530;

import java.util.Arrays;
import java.util.List;

/**
 * The podcast feed parser. entries: the content types of the feeds it reads, which a stream
 * request is given up on before its body is read.
 */
final class FeedParser {
    static final List<String> entries = Arrays.asList("application/rss+xml", "application/atom+xml",
            "application/rdf+xml", "application/xml", "text/xml");
}
