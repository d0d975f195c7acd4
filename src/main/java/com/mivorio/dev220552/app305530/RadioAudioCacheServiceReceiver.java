/*
 * Broadcast receiver with a field that can refer to a Radio44631 activity.
 */
package com.mivorio.dev220552.app305530;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RadioAudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio44631 radio;

    @Override
    public void onReceive(Context aContext, Intent aIntent)
    {
    }
}
