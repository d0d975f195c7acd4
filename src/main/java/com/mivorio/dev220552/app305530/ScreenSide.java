/*
 * Three values for a side of the screen: none, left or right.
 */
package com.mivorio.dev220552.app305530;

enum ScreenSide {
    NONE,
    LEFT,
    RIGHT
}
