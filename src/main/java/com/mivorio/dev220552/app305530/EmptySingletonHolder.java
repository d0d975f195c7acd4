/*
 * Creates the EmptySingleton the first time this class is accessed.
 */
package com.mivorio.dev220552.app305530;

final class EmptySingletonHolder {
    public static final EmptySingleton instance = new EmptySingleton();
}
