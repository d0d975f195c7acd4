package com.mivorio.dev220552.app305530;

/**
 * One-time start-up of the ad networks.
 */
final class AdInitializer {
    /**
     * Has no body, so calling it more than once has no effect.
     */
    void initializeAdNetworks() {
        // AdMob, the only live network, starts with its first InterstitialAd; the others have no SDK.
    }
}
