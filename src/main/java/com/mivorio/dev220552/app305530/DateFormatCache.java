/*
 * Hands out per-thread SimpleDateFormat instances set to UTC and cached by locale choice and
 * pattern, so each thread reuses only its own formatters.
 */
package com.mivorio.dev220552.app305530;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class DateFormatCache {
    private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> formatCache = new DateFormatThreadLocal();

    /**
     * @param pattern  A pattern to use when formatting the date.
     * @return A formatter that uses the supplied pattern.
     */
    public static SimpleDateFormat getFormat(String pattern, boolean useDefaultLocale) {
        SoftReference<Map<String, SimpleDateFormat>> formatterMap = formatCache.get();
        // The map is softly held, so the collector may clear it under memory pressure; a new map
        // is then made and stored for this thread.
        Map<String, SimpleDateFormat> map = formatterMap.get();
        if (map == null) {
            map = new HashMap<String, SimpleDateFormat>();
            formatterMap = new SoftReference<Map<String, SimpleDateFormat>>(map);
            formatCache.set(formatterMap);
        }
        // The key is the boolean's text joined to the pattern, e.g. true with "yyyy-MM-dd" gives
        // "trueyyyy-MM-dd", so the two locale choices never share a formatter.
        SimpleDateFormat format = map.get(useDefaultLocale + pattern);
        if (format != null) {
            return format;
        }
        if (useDefaultLocale) {
            format = new SimpleDateFormat(pattern, Locale.getDefault());
        }
        else {
            format = new SimpleDateFormat(pattern, Locale.US);
        }
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        map.put(useDefaultLocale + pattern, format);
        return format;
    }
}
