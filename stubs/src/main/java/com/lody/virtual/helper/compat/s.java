package com.lody.virtual.helper.compat;

/**
 * Stand-in for the virtual-space engine's (com.lody.virtual) system-property helper, which no
 * registry serves: reads android.os.SystemProperties (hidden, so by reflection).
 */
public class s {

    /** The property's value, or def when it is unset or cannot be read. */
    public static String a(String key, String def) {
        try {
            String value = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class)
                    .invoke(null, key, def);
            return value == null ? def : value;
        } catch (ReflectiveOperationException e) {
            return def;
        }
    }
}
