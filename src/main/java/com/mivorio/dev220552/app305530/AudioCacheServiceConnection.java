/*
 * Binds the activity to the cache service: on connect it stores the service taken from the local
 * binder, marks it bound and requests the named cache item; on disconnect it clears the flag and
 * the reference.
 */
package com.mivorio.dev220552.app305530;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {

     AudioCacheServiceConnection(Radio44631 radio) {
         this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
         // The binder must be a LocalBinder whose service is an AudioCacheService, or the casts
         // throw.
         radio.audioCacheService = (AudioCacheService) ((LocalBinder) binder).getService();
         radio.cacheServiceBound = true;
         radio.audioCacheService.requestItem("Radio44631_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
         radio.cacheServiceBound = false;
         this.radio.audioCacheService = null;
    }

    final Radio44631 radio;
}
