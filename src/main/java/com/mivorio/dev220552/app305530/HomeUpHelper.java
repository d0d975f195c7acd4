/*
 * Caches a single yes-or-no answer per instance about using home as up.
 */
package com.mivorio.dev220552.app305530;

import android.app.Activity;

public final class HomeUpHelper  {

    private boolean homeAsUpResult;
    private boolean homeAsUpChecked;

    public final boolean shouldUseHomeAsUp(Activity activity, String setHomeAsUpBackMethod) {
        // Only the first call decides: the answer is true unless the method is "none" (null counts
        // as not "none") and the activity has no parent name. Later arguments are ignored.
        if (!homeAsUpChecked) {
            homeAsUpResult = ((!"none".equals(setHomeAsUpBackMethod)) || (ActionBarHelper.getParentActivityName(activity) != null));
            homeAsUpChecked = true;
        }
        return homeAsUpResult;
    }
}
