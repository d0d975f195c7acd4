package com.mivorio.dev220552.app305530;

/**
 * Ad configuration; its entries are AdConfigEntry.
 */
final class AdConfig {
}
