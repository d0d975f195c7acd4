package com.mivorio.dev220552.app305530;

/**
 * Empty marker interface.
 */
public interface Marker {}
