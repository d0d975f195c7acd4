/*
 * Collects a link element's type, rel and href attributes and, once href arrives, files the href
 * on the RssItem as an image enclosure, a page link or neither.
 */
package com.mivorio.dev220552.app305530;

final class RssLinkHandler extends com.b.a.a.a {
    final HandlerListBuilder feedBuilder;
    /**
     * Type and rel persist across calls until overwritten, so they must arrive before href.
     */
    private String mimeType = "";
    private String linkRel = "";
    private String linkHref = "";

    RssLinkHandler(HandlerListBuilder builder, com.b.a.a.c parent, String tag, String... attributes)
    {
        super(parent, tag, attributes);
        feedBuilder = builder;
    }

    // Attribute index: 0 = type, 1 = rel, 2 = href
    @Override
    public final void a(int index, String value, Object target)
    {
        RssItem item = (RssItem)target;
        switch (index) {
        default:
            break;

        case 0:
            mimeType = value;
            break;

        case 1:
            linkRel = value;
            break;

        case 2:
            linkHref = value;
            // For example, type image/jpeg with rel enclosure sets both media_link and thumb to
            // the href.
            if ((mimeType != null) && (mimeType.indexOf("image") != -1) && (linkRel != null) && (linkRel.equals("enclosure"))) {
                item.setElement("media_link", linkHref);
                item.setElement("thumb", linkHref);
            }
            // A page link needs type text/html or null and rel null, self or alternate; the
            // initial empty type matches neither.
            if ((mimeType == null) || (mimeType.equals("text/html"))) {
                if ((linkRel == null) || (linkRel.equals("self")) || (linkRel.equals("alternate"))) {
                    item.setElement("link", value);
                }
            }
            break;
        }
    }
}
