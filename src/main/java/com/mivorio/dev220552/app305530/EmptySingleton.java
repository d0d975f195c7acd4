/*
 * Stateless class whose single shared instance is held by EmptySingletonHolder.
 */
package com.mivorio.dev220552.app305530;

public final class EmptySingleton {
    EmptySingleton() {
    }
}
