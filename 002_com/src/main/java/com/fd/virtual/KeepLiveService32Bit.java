/*
 * Service that does no work: binding returns a bare Binder, START_STICKY asks the system to
 * recreate it after it is killed, and destruction is logged.
 */
package com.fd.virtual;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * 32位保活Service
 */
public class KeepLiveService32Bit extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e("KeepLiveService32Bit", "onDestroy");
        super.onDestroy();
    }
}
