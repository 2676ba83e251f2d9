package com.lody.virtual.client.env;

import android.os.Build;

/**
 * Stand-in for the virtual-space engine's (com.lody.virtual) environment check, which no registry
 * serves.
 */
public class e {

    /** Whether the device runs 64-bit ABIs. */
    public static boolean d() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }
}
