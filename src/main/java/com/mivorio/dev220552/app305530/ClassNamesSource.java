/*
 * Supplies an array of class names, looked up with an Android Context.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;

public interface ClassNamesSource {

    String[] getClassNamesArray(Context context);

}
