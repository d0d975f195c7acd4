package com.mivorio.dev220552.app305530;

/**
 * Declares no methods. The controller holds a field of this type that nothing sets.
 */
public interface CommandListener {
}
