/*
 * A handler whose callback records each received value as the target RssItem's thumbnail URL.
 */
package com.mivorio.dev220552.app305530;

final class ThumbnailHandler extends com.b.a.a.a {
    final HandlerListBuilder feedBuilder;

    ThumbnailHandler(HandlerListBuilder builder, com.b.a.a.c parent, String tag, String... attributes)
    {
        super(parent, tag, attributes);
        feedBuilder = builder;
    }

    /**
     * The index is not used; target must be an RssItem, or the cast fails.
     */
    @Override
    public final void a(int index, String value, Object target)
    {
        ((RssItem)target).setElement("thumb", value);
    }
}
