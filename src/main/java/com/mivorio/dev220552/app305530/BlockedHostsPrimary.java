package com.mivorio.dev220552.app305530;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of the pages a host answers with instead of a stream (error, login and portal
 * pages); a stream request that gets one is given up before its body is read.
 */
final class BlockedHostsPrimary {
    /**
     * This is a fixed-size list, so add or remove throws UnsupportedOperationException; change the
     * literal instead.
     */
    static final List<String> entries = Arrays.asList("text/html", "application/xhtml+xml");

    private BlockedHostsPrimary() {
    }
}
