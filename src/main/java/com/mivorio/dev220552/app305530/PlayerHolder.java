/*
 * Holds the PlayerController passed to its constructor, in a final field.
 */
package com.mivorio.dev220552.app305530;

public final class PlayerHolder
{
    final PlayerController controller;

    public PlayerHolder(PlayerController controller) {
        this.controller = controller;
    }

}
