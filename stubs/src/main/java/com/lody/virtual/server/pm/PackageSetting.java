package com.lody.virtual.server.pm;

import com.lody.virtual.client.env.e;

/**
 * Stand-in for the virtual-space engine's (com.lody.virtual) package record, which no registry
 * serves: only the process-width rule.
 */
public class PackageSetting {

    /**
     * abiType as AppBitUtils.getAbiInfo gives it: 0 = 32-bit only, 1 = both widths, 2 = 64-bit only
     * (the nativeLibraryDir guess for an APK without native libraries also gives 0 or 2). 64-bit
     * only runs 64-bit, 32-bit only runs 32-bit, and an app with both runs as the device prefers:
     * 64-bit when the device runs 64-bit ABIs.
     */
    public static boolean isRunOn64BitProcess(int abiType) {
        switch (abiType) {
            case 2:
                return true;
            case 1:
                return e.d();
            default:
                return false;
        }
    }
}
