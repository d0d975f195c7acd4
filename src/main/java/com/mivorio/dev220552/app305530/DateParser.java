package com.mivorio.dev220552.app305530;

import java.text.ParseException;
import java.util.Date;

/**
 * A podcast episode's date as its feed writes it (RFC 822, or ISO 8601) read into a Date.
 */
final class DateParser {
    private static final String[] FORMATS = {"EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd"};

    private DateParser() {
    }

    /**
     * Null when none of the formats reads the text.
     */
    static Date parse(String date) {
        // The first pattern that reads the text wins. parse may stop early, so text that no longer
        // pattern fits can still give just its yyyy-MM-dd date.
        for (String pattern : FORMATS) {
            try {
                // A null date throws here instead of returning null.
                return DateFormatCache.getFormat(pattern, false).parse(date.trim());
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }
}
