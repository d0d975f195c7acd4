/*
 * Extends ClassNamesSource and adds no members of its own.
 */
package com.mivorio.dev220552.app305530;

public interface ClassNamesProvider extends ClassNamesSource {
}
