package com.lody.virtual.client.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the virtual-space engine (com.lody.virtual), which no registry serves: a plain,
 * in-process engine. Installing records the app's device APK, installing for a user records that
 * user, and launching starts the app's own launch activity from the host context and reports the
 * created activity to the registered {@link AppCallback}.
 * <p>
 * {@code get()} and {@code b()} return the engine; {@code a()} returns its helper-app side, whose
 * {@code b()} names the 32-bit helper package (Java does not allow an instance {@code b()} beside
 * the static one).
 */
public class VCore {

    /** The 32-bit helper app (002_com). */
    private static final String HELPER_PACKAGE = "com.teltator.legends.arm32";

    private static final VCore INSTANCE = new VCore();

    /** Told when an app started in the space has its activity created. */
    public interface AppCallback {
        void afterActivityCreate(String packageName, String activityClassName);
    }

    /** The helper-app side of the engine. */
    public static class Helper {
        public String b() {
            return HELPER_PACKAGE;
        }
    }

    private final Helper helper = new Helper();
    private final Map<String, String> installedApks = new HashMap<>();
    private final Map<Integer, Set<String>> userPackages = new HashMap<>();
    private final Map<Integer, Set<String>> runningPackages = new HashMap<>();
    private Context context;
    private AppCallback appCallback;

    public static VCore get() {
        return INSTANCE;
    }

    public static Helper a() {
        return INSTANCE.helper;
    }

    public static VCore b() {
        return INSTANCE;
    }

    public void startup(Context context) {
        this.context = context;
    }

    public Context q() {
        return context;
    }

    public PackageManager v() {
        return context.getPackageManager();
    }

    /** Whether the 32-bit helper app is installed on the device. */
    public boolean Q() {
        try {
            v().getPackageInfo(HELPER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setAppCallback(AppCallback callback) {
        appCallback = callback;
    }

    /** Installs the package into the space from its device APK; false when it is not on the device. */
    public synchronized boolean installPackage(String packageName) {
        try {
            ApplicationInfo info = v().getApplicationInfo(packageName, 0);
            installedApks.put(packageName, info.sourceDir);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Installs a package already in the space for a virtual user; false when it is not in the space. */
    public synchronized boolean b(int userId, String packageName) {
        if (!installedApks.containsKey(packageName)) {
            return false;
        }
        packagesOf(userPackages, userId).add(packageName);
        return true;
    }

    public synchronized boolean isAppRunning(String packageName, int userId) {
        return packagesOf(runningPackages, userId).contains(packageName);
    }

    /**
     * Starts the app's launch activity for the user; false (nothing started) when the app is not
     * installed for that user or has no launch activity.
     */
    public boolean launchApp(String packageName, int userId) {
        Intent intent;
        synchronized (this) {
            if (!packagesOf(userPackages, userId).contains(packageName)) {
                return false;
            }
            intent = v().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            packagesOf(runningPackages, userId).add(packageName);
        }
        if (appCallback != null) {
            appCallback.afterActivityCreate(packageName, intent.getComponent().getClassName());
        }
        return true;
    }

    private static Set<String> packagesOf(Map<Integer, Set<String>> map, int userId) {
        Set<String> packages = map.get(userId);
        if (packages == null) {
            packages = new HashSet<>();
            map.put(userId, packages);
        }
        return packages;
    }
}
