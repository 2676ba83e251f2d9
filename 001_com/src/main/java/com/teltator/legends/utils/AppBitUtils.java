/*
 * Decides whether a given package should run in a 64-bit process. getAbiInfo turns an ABI list
 * into 32/64-bit flags and an abiType code, and falls back on the package's native library
 * directory when the list yields no entries. isRunOn64Bit passes that code to
 * PackageSetting.isRunOn64BitProcess, while is64BitApp first resolves the package's APK path and
 * answers false on any exception.
 */
package com.teltator.legends.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lody.virtual.client.core.VCore;
import com.lody.virtual.helper.compat.j;
import com.lody.virtual.server.pm.PackageSetting;
import com.teltator.legends.bratadex.utils.LogUtils;

import java.util.Set;

public class AppBitUtils {

    public static AbiInfo getAbiInfo(String pkg, String abiList) {
        String nativeLibraryDir = null;
        try {
            // If the lookup throws NameNotFoundException, nativeLibraryDir stays null and the
            // empty-set fallback below keeps abiType at 0.
            ApplicationInfo pi = VCore.b().v().getApplicationInfo(pkg, 0);
            nativeLibraryDir = pi.nativeLibraryDir;
        } catch (PackageManager.NameNotFoundException e) {
        }
        AbiInfo info = new AbiInfo();
        Set<String> abiSet = j.c(abiList);
        // An empty set is treated as supporting both widths, yet abiType below is then chosen from
        // the library directory, not from these flags.
        if (abiSet.isEmpty()) {
            //default
            info.supports32Bit = true;
            info.supports64Bit = true;
        } else {
            if (j.a(abiSet)) {
                info.supports32Bit = true;
            }
            if (j.b(abiSet)) {
                info.supports64Bit = true;
            }
        }
        // Mapping: both widths give 1, 64-bit only gives 2, and otherwise 0. An empty set gives 0,
        // or 2 when nativeLibraryDir contains "arm64". The value is only interpreted by
        // isRunOn64BitProcess.
        if (!abiSet.isEmpty()) {
            if (info.supports64Bit) {
                if (info.supports32Bit) {
                    info.abiType = 1;
                } else {
                    info.abiType = 2;
                }
            } else {
                info.abiType = 0;
            }
        } else {
            // this is a 'weak' guess how ever it should be enough
            info.abiType = 0;
            if (!TextUtils.isEmpty(nativeLibraryDir)) {
                if (nativeLibraryDir.contains("arm64")) {
                    info.abiType = 2;
                }
            }
        }
        return info;
    }

    public static boolean isRunOn64Bit(String pkg, String apkPath) {
        // The apkPath argument is forwarded as getAbiInfo's abiList.
        AbiInfo info = AppBitUtils.getAbiInfo(pkg, apkPath);
        return PackageSetting.isRunOn64BitProcess(info.abiType);
    }


    public static boolean is64BitApp(String pkgName){
        boolean is64BitApp = false;
        try{
            PackageInfo pkgInfo = VCore.b().v().getPackageInfo(pkgName,0);
            // publicSourceDir is preferred, and sourceDir is used when it is null or empty.
            String apkPath = pkgInfo.applicationInfo.publicSourceDir;
            if (apkPath == null || apkPath.isEmpty()) {
                apkPath = pkgInfo.applicationInfo.sourceDir;
            }
            is64BitApp = isRunOn64Bit(pkgName,apkPath);
            LogUtils.info("Bit64", pkgName+" isBit64:"+is64BitApp);
        }catch (Exception e){
            LogUtils.warn("Bit64","",e);
        }
        return is64BitApp;
    }

    /**
     * abiType starts at 0, and getAbiInfo assigns it on every path.
     */
    public static class AbiInfo{
        /**
         * 是否支持32位
         */
        public boolean supports32Bit=false;
        /**
         * 是否支持64位
         */
        public boolean supports64Bit=false;
        /**
         * 类型，传给{@link PackageSetting#isRunOn64BitProcess}
         */
        public int abiType;


    }
}
