/*
 * One queued icon load: the index to load and the callback to notify.
 */
package com.mivorio.dev220552.app305530;

final class IconRequest {
    public DrawableCallback callback;
    public int iconIndex;
    final IconLoader owner;

    IconRequest(IconLoader parent) {
        owner = parent;
    }
}
