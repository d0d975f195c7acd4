package com.mivorio.dev220552.app305530;

import java.util.Arrays;
import java.util.List;

/**
 * Ad configuration; its items are AdConfigEntry.
 */
final class AdConfig {
    /**
     * Content type of the ad configuration documents, which a stream request is given up on before
     * its body is read.
     */
    static final List<String> entries = Arrays.asList("application/json");
}
