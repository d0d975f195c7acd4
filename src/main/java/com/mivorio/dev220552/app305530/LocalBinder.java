package com.mivorio.dev220552.app305530;

import android.os.Binder;

/**
 * Binder for clients in this process: it hands them the service object itself.
 */
public class LocalBinder<T> extends Binder {
    private final T service;

    /**
     * The binder keeps the service reachable for as long as a client holds the binder.
     */
    public LocalBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
