package com.mivorio.dev220552.app305530;

/**
 * A stream server's listener statistics, as a SHOUTcast server's /7.html page gives them:
 * "current listeners,status,peak listeners,max listeners,unique listeners,bitrate,stream title".
 */
final class ListenerStats {
    /**
     * One instance is shared by every empty() call. All of its fields are final, so callers cannot
     * change it.
     */
    private static final ListenerStats EMPTY = new ListenerStats(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    /** 1 while the stream's source is on the air, 0 when it is off. */
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    /** In kbit/s. */
    private final int bitrate;
    private final String streamTitle;

    private ListenerStats(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String streamTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.streamTitle = streamTitle;
    }

    /** No statistics to show. */
    static ListenerStats empty() {
        return EMPTY;
    }

    /**
     * Reads the comma-separated figures of a /7.html page (the title may hold commas itself).
     * @throws IllegalArgumentException when the page holds no such figures.
     */
    static ListenerStats parse(String page) {
        // Drops everything up to <body> and from </body> on, ignoring case and across line breaks.
        // A page without these tags is kept whole.
        String body = page.replaceAll("(?is).*<body>|</body>.*", "").trim();
        // The limit of 7 leaves any later commas in the title. For example, "5,1,9,100,7,128,A, B"
        // gives the title "A, B".
        String[] fields = body.split(",", 7);
        if (fields.length < 7) {
            throw new IllegalArgumentException("Not a listener statistics page: " + body);
        }
        // A non-numeric figure throws NumberFormatException, which is itself an
        // IllegalArgumentException.
        return new ListenerStats(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
    }

    String getStreamTitle() {
        return streamTitle;
    }

    int getStatus() {
        return status;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getBitrate() {
        return bitrate;
    }
}
