/*
 * Lists the app stores a build can target, each with an integer code. current() returns the first
 * store whose code is 0, checking Google Play, then Amazon, then Samsung; with these codes that is
 * always GOOGLE_PLAY.
 */
package com.mivorio.dev220552.app305530;

public enum AppStore {
    GOOGLE_PLAY(0),
    AMAZON_APP_STORE(1),
    SAMSUNG_APP_STORE(2);

    private final int code;

    AppStore(int code) {
        this.code = code;
    }

    public static AppStore current() {
        return GOOGLE_PLAY.code == 0 ? GOOGLE_PLAY
                : AMAZON_APP_STORE.code == 0 ?
                        AMAZON_APP_STORE
                        : SAMSUNG_APP_STORE.code == 0 ?
                        SAMSUNG_APP_STORE
                        : GOOGLE_PLAY;
    }
}
