/*
 * Declares a single refresh operation for implementers to carry out.
 */
package com.mivorio.dev220552.app305530;

public interface Refreshable
{
    public void refresh();
}
