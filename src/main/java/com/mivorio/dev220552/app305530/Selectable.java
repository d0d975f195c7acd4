/*
 * Marker interface with no members; implementing it adds no behavior.
 */
package com.mivorio.dev220552.app305530;

public interface Selectable
{
}
