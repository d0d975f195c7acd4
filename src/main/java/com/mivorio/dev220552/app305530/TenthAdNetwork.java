package com.mivorio.dev220552.app305530;

/**
 * A network slot of AdFallbackManager that no ad network fills.
 */
public abstract class TenthAdNetwork extends AdNetwork {
}
