package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Times as "m:ss" or "h:mm:ss", percentages, and byte counts for progress texts.
 */
final class TimeFormatter {
    private TimeFormatter() {
    }

    /**
     * Hours show only when nonzero and minutes are padded only after hours: 59 gives "0:59", 3725
     * gives "1:02:05".
     */
    static String formatDuration(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    /**
     * The part below a second is dropped: 61999 gives "1:01".
     */
    static String formatMillis(int milliseconds) {
        return formatDuration(milliseconds / 1000);
    }

    /** The share of totalSeconds that seconds make, e.g. "30%". */
    static String formatPercent(int seconds, int totalSeconds) {
        // The product is taken in long so seconds * 100 cannot overflow int; 45 of 150 gives
        // "30%", and a totalSeconds of 0 throws ArithmeticException.
        return (int) (seconds * 100L / totalSeconds) + "%";
    }

    /** format takes the bytes done and the total, both as sizes such as "1.2 MB". */
    static String formatByteProgress(Context context, long done, long total, String format) {
        return String.format(format, Formatter.formatShortFileSize(context, done),
                Formatter.formatShortFileSize(context, total));
    }

    static String formatByteCount(Context context, long bytes, String format) {
        return String.format(format, Formatter.formatShortFileSize(context, bytes));
    }

    /** Bytes in KiB, so that a progress bar's int range holds files of any size. */
    static int toProgressUnits(long bytes) {
        // Truncates, so 1023 bytes give 0.
        return (int) (bytes / 1024);
    }
}
