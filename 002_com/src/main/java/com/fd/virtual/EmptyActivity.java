/*
 * Activity that closes itself as soon as it is created, showing nothing.
 */
package com.fd.virtual;

import android.app.Activity;
import android.os.Bundle;

/**
 * 空Activity
 */
public class EmptyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
