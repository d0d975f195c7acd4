/*
 * Broadcast receiver that Radio44631 registers in onStart for SetRingtoneService's RINGTONE_SET
 * and ERROR broadcasts and unregisters in onStop. It checks the action of each broadcast it
 * receives.
 */
package com.mivorio.dev220552.app305530;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RadioSetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * The activity that registered this receiver.
     */
    final Radio44631 radio;

    public RadioSetRingtoneReceiver(Radio44631 aRadio)
    {
        radio = aRadio;
    }


    @Override
    public void onReceive(Context aContext, Intent aIntent)
    {
        String action = aIntent.getAction();
        if(!"com.mivorio.dev220552.app305530.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.mivorio.dev220552.app305530.SetRingtoneService.ERROR".equals(action);
        }
    }
}
