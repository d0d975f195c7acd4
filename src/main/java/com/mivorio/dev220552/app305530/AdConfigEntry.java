/*
 * Mutable record for one AdConfig entry, holding its owning config plus name, url, key, label and
 * tags; each starts empty rather than null.
 */
package com.mivorio.dev220552.app305530;

import java.util.ArrayList;
import java.util.List;

final class AdConfigEntry {
    final AdConfig config;
    String name;
    String url;
    String key;
    String label;
    List<String> tags;

    AdConfigEntry(AdConfig parent) {
        config = parent;
        name = "";
        url = "";
        key = "";
        label = "";
        tags = new ArrayList<>();
    }
}
