package com.mivorio.dev220552.app305530;

/**
 * Stateless singleton; loading its holder only creates the instance.
 */
public final class EmptySingleton {
    private EmptySingleton() {
    }

    // Lets the holder class reach the private constructor.
    EmptySingleton(byte marker) {
        this();
    }
}
