/*
 * Application that keeps itself in a static field for global lookup and gives its base class the
 * 64-bit package name.
 */
package com.teltator.legends.arm32;

import android.content.Context;

import com.fd.virtual.DelegateApplication32Bit;

public class App extends DelegateApplication32Bit {

    private static App mInstance;
    public static App instance(){
        return mInstance;
    }

    public static Context context(){
        return mInstance.getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Set before the base attachBaseContext runs; context() throws NullPointerException if
        // called before this line.
        mInstance = this;
        super.attachBaseContext(base);
    }

    @Override
    protected String get64BitPackageName() {
        return "com.super.legends";
    }
}
