package com.mivorio.dev220552.app305530;

import java.text.ParseException;
import java.util.Date;

/**
 * Dates as the RSS feed items are stored: "yyyy-MM-dd HH:mm:ss.SSS" in UTC, so that they sort and
 * compare as strings (RssService removes the items whose last_update is older than a refresh).
 */
final class DateHelper {
    private static final String STORED = "yyyy-MM-dd HH:mm:ss.SSS";

    /** RFC 822 as RSS writes dates, then ISO 8601 as Atom and Dublin Core do. */
    private static final String[] FEED_FORMATS = {"EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm Z", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd"};

    private DateHelper() {
    }

    static String getCurrentDate() {
        return DateFormatCache.getFormat(STORED, false).format(new Date());
    }

    /**
     * A feed's date in the stored form; a date that none of the formats reads counts as now.
     */
    static String parse(String feedDate) {
        // The first pattern that parses wins, so the patterns with more fields come before the
        // bare date.
        for (String pattern : FEED_FORMATS) {
            try {
                // A null feedDate throws here. parse may read only a leading part of the text, so
                // trailing text after a match is ignored.
                return DateFormatCache.getFormat(STORED, false).format(DateFormatCache.getFormat(pattern, false).parse(feedDate.trim()));
            } catch (ParseException e) {
                // try the next format
            }
        }
        // Items with unreadable dates therefore look freshly updated.
        return getCurrentDate();
    }
}
