package com.mivorio.dev220552.app305530;

/**
 * Where a banner goes in its container.
 */
public enum AdContainer {
    NONE,
    TOP,
    BOTTOM
}
