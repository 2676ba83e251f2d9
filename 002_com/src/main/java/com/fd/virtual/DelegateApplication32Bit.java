package com.fd.virtual;

import android.app.Application;

import com.lody.virtual.server.bit64.V64BitHelper;

import app.bratadex.task.BasicConfig;
import app.bratadex.task.V32BitHelperDelegate;

/**
 * The 32-bit helper app's Application: at start it hands the main app's delegate to the engine,
 * so calls the main app sends through V64BitHelper reach it.
 */
public abstract class DelegateApplication32Bit extends Application {

    /**
     * The package name of the main (64-bit) app this helper serves.
     */
    protected abstract String get64BitPackageName();

    @Override
    public void onCreate() {
        super.onCreate();
        BasicConfig.getInstance().setAppContext(this);
        V64BitHelper.setDelegate(new V32BitHelperDelegate());
    }
}
