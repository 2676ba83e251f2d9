package com.lody.virtual.helper.compat;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the virtual-space engine's (com.lody.virtual) native-library ABI helper, which no
 * registry serves.
 */
public class j {

    private static final List<String> ABIS_32 = Arrays.asList("armeabi", "armeabi-v7a", "x86");
    private static final List<String> ABIS_64 = Arrays.asList("arm64-v8a", "x86_64");

    /** The ABIs the APK has native libraries for (its lib/&lt;abi&gt;/ entries); empty when unreadable. */
    public static Set<String> c(String apkPath) {
        Set<String> abis = new HashSet<>();
        if (apkPath == null) {
            return abis;
        }
        try (ZipFile zip = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                int slash = name.indexOf('/', 4);
                if (name.startsWith("lib/") && slash > 4) {
                    abis.add(name.substring(4, slash));
                }
            }
        } catch (IOException e) {
            return new HashSet<>();
        }
        return abis;
    }

    /** Whether the set holds a 32-bit ABI. */
    public static boolean a(Set<String> abis) {
        return !Collections.disjoint(abis, ABIS_32);
    }

    /** Whether the set holds a 64-bit ABI. */
    public static boolean b(Set<String> abis) {
        return !Collections.disjoint(abis, ABIS_64);
    }
}
