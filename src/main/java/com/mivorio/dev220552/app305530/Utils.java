/*
 * Final class with no members, so it offers nothing to call.
 */
package com.mivorio.dev220552.app305530;

public final class Utils
{
}
