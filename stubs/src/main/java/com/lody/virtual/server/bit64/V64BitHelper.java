package com.lody.virtual.server.bit64;

import android.os.Bundle;

import com.lody.virtual.client.core.V32BitHelperCallback;

/**
 * Stand-in for the virtual-space engine's (com.lody.virtual) bridge to the 32-bit helper, which no
 * registry serves: in process, a call goes straight to the delegate the helper registered.
 */
public class V64BitHelper {

    private static V32BitHelperCallback delegate;

    public static void setDelegate(V32BitHelperCallback callback) {
        delegate = callback;
    }

    /** The helper's reply, or null when no helper is registered. */
    public static Bundle a(Bundle param) {
        V32BitHelperCallback callback = delegate;
        return callback == null ? null : callback.invokeFromAnyWhere(param);
    }
}
