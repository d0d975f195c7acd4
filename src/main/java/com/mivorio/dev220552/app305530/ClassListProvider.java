/*
 * Gives ClassNamesSource a second name and adds no methods of its own.
 */
package com.mivorio.dev220552.app305530;

public interface ClassListProvider extends ClassNamesSource{

}
