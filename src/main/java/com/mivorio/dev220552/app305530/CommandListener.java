package com.mivorio.dev220552.app305530;

/**
 * Declares no methods. The controller only null-checks its listener.
 */
public interface CommandListener {
}
