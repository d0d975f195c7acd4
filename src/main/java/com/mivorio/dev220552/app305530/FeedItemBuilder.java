/*
 * Gathers the fields of one feed item for its owning FeedParser; every string starts empty rather
 * than null, and duration starts at zero.
 */
package com.mivorio.dev220552.app305530;

final class FeedItemBuilder
{
    final FeedParser owner;
    String name;
    String url;
    String summary;
    String pubDate;
    String guid;
    String enclosure;
    int duration;

    FeedItemBuilder(FeedParser owner) {
        this.owner = owner;
        name = "";
        url = "";
        summary = "";
        pubDate = "";
        guid = "";
        enclosure = "";
        duration = 0;
    }
}
