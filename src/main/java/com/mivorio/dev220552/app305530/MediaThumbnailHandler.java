/*
 * A handler whose callback stores every value it receives as the target item's thumbnail URL.
 */
package com.mivorio.dev220552.app305530;

final class MediaThumbnailHandler extends com.b.a.a.a {
    final HandlerListBuilder feedBuilder;

    MediaThumbnailHandler(HandlerListBuilder builder, com.b.a.a.c parent, String tag, String... attributes)
    {
        super(parent, tag, attributes);
        feedBuilder = builder;
    }

    /**
     * The index is ignored, and target must be an RssItem or the cast throws.
     */
    @Override
    public final void a(int index, String value, Object target)
    {
        ((RssItem)target).setElement("thumb", value);
    }
}
