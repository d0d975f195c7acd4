package com.mivorio.dev220552.app305530;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of the plain-text answers a host gives instead of a stream; a stream request that
 * gets one is given up before its body is read.
 */
final class BlockedHostsSecondary {
    /**
     * Fixed-size like the primary list; add or remove throws at runtime.
     */
    static final List<String> entries = Arrays.asList("text/plain");

    private BlockedHostsSecondary() {
    }
}
