package com.lody.virtual.helper.utils;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the virtual-space engine's (com.lody.virtual) file-digest helper, which no registry
 * serves.
 */
public class k {

    /** Lowercase hex MD5 of the file. */
    public static String a(File file) throws IOException {
        return MD5Utils.getFileMD5String(file);
    }
}
