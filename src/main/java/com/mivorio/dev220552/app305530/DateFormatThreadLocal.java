/*
 * Gives each thread its own empty, softly referenced formatter map the first time DateFormatCache
 * reads it.
 */
package com.mivorio.dev220552.app305530;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

final class DateFormatThreadLocal extends ThreadLocal {
    @Override
    protected final Object initialValue() {
        return new SoftReference<Map<String, SimpleDateFormat>>(new HashMap<String, SimpleDateFormat>());
    }
}
