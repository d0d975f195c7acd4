package com.mivorio.dev220552.app305530;

/**
 * Chooses the interstitial network. AdMob is the only one, so each choice is a fresh AdMob
 * controller and there is no rotation to reset.
 */
final class InterstitialNetworkSelector {
    void resetSelection() {
    }

    InterstitialHelperBase selectNetwork() {
        // A new controller on each call, so it starts with no ad loaded.
        return new InterstitialAdController();
    }
}
