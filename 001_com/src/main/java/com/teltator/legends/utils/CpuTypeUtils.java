/*
 * Works out whether the device CPU is 64-bit and caches the answer in the static cpuType, where 0
 * means not yet detected. is64BitCpu runs detectCpuType once and stores TYPE_32BIT or TYPE_64BIT;
 * isCpuType and isNotCpuType compare against that cached value, while getCpuType only reads it and
 * returns 0 until detection has run. detectCpuType tries three checks in order: a system property,
 * the first line of /proc/cpuinfo, and the ELF class of libc. It settles on 32-bit only when all
 * three fail. getPrimaryAbi and isX86Cpu read the ABI from Build instead.
 */
package com.teltator.legends.utils;

import android.os.Build;

import com.lody.virtual.helper.compat.s;
import com.teltator.legends.bratadex.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class CpuTypeUtils {
    public static final int TYPE_32BIT = 0x01;
	public static final int TYPE_64BIT = 0x02;
    public static int cpuType = 0;

    private static final String LOG_TAG = "cpuType";

    private static final String PROP_CPU_ABILIST64 = "ro.product.cpu.abilist64";

    private static final String LIBC_32_PATH = "/system/lib/libc.so";
    private static final String LIBC_64_PATH = "/system/lib64/libc.so";
    private static final String CPUINFO_PATH = "/proc/cpuinfo";

    private static final int EI_CLASS_INDEX = 4;
    private static final int ABI_32 = 1;
    private static final int ABI_64 = 2;

    public static boolean isNotCpuType(int iCpuType) {
        return !(isCpuType(iCpuType));
    }

    public static boolean isCpuType(int iCpuType) {
        // A requested type of 0 matches any CPU and does not trigger detection.
        if (iCpuType == 0) {
            return true;
        }

        // Called for its side effect of filling cpuType; its return value is ignored.
        is64BitCpu();

        return cpuType == iCpuType;
    }

    public static boolean isNot64BitCpu() {
        return !is64BitCpu();
    }

    public static synchronized int getCpuType() {
        return cpuType;
    }

    public static synchronized boolean is64BitCpu() {
        // The do/while(false) block only gives break a way out; detection runs only while cpuType
        // is still 0.
        do {
            if (cpuType != 0) {
                break;
            }

            cpuType = detectCpuType();
        } while (false);

        return cpuType == TYPE_64BIT;
    }

    public static int detectCpuType() {
    	// A non-empty value from s.a for the 64-bit ABI list property counts as 64-bit.
    	if(s.a(PROP_CPU_ABILIST64, "").length() > 0) {
    		return TYPE_64BIT;
    	} else if(hasArch64InCpuInfo()) {
    		return TYPE_64BIT;
    	} else if(hasElf64Libc()) {
    		return TYPE_64BIT;
    	} else {
    		return TYPE_32BIT;
    	}
    }

    private static boolean hasArch64InCpuInfo() {
        boolean bHasArch64 = false;
        do {
            File cpuInfo = new File(CPUINFO_PATH);
            if(!cpuInfo.exists()) {
                break;
            }

            InputStream is = null;
            BufferedReader reader = null;

            try {
                is = new FileInputStream(cpuInfo);
                reader = new BufferedReader(new InputStreamReader(is), 512);

                // Only the first line of cpuinfo is examined, and "arch64" anywhere in it, as in
                // "AArch64 Processor", counts.
                String line = reader.readLine();

                if (line == null) {
                    break;
                }

                if (line.length() <= 0) {
                    break;
                }

                // Locale.US keeps lowercasing independent of the device language.
                line = line.toLowerCase(Locale.US);

                if (line.contains("arch64")) {
                    bHasArch64 = true;
                    break;
                }
            } catch (Throwable e) {
            } finally {
                if(reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        } while(false);

        return bHasArch64;
    }

    private static boolean hasElf64Libc() {
        boolean bIs64Bit = false;

        do {
            byte[] readedHeadrIndentArray = null;
            File libc_so = null;

            libc_so = new File(LIBC_32_PATH);

            if (libc_so.exists()) {
                readedHeadrIndentArray = readElfIdentity(libc_so);
                if (readedHeadrIndentArray != null) {
                    // Byte 4 of the ELF identity is the file class, where 2 marks a 64-bit file
                    // and 1 a 32-bit one.
                    if (readedHeadrIndentArray[EI_CLASS_INDEX] == ABI_64) {
                        bIs64Bit = true;
                        break;
                    }
                }
            }

            // Reached when the 32-bit path is missing, unreadable or 32-bit. The lib64 copy then
            // decides, and a missing or unreadable file there also yields false.
            libc_so = new File(LIBC_64_PATH);
            if (libc_so.exists()) {
                readedHeadrIndentArray = readElfIdentity(libc_so);
                if (readedHeadrIndentArray != null) {
                    if (readedHeadrIndentArray[EI_CLASS_INDEX] == ABI_64) {
                        bIs64Bit = true;
                        break;
                    }

                    bIs64Bit = false;
                    break;
                }
            }
        } while (false);

        return bIs64Bit;
    }


    private static byte[] readElfIdentity(File file) {
        byte[] headerIdent = null;

        do {
            if (file == null || !file.exists()) {
                break;
            }

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                headerIdent = new byte[16];
                // A single read is expected to fill all 16 identity bytes; any shorter count is
                // treated as an unknown file and yields null.
                int read = fis.read(headerIdent, 0, 16);
                if (read != 16) {
                    LogUtils.error(LOG_TAG, "readELFHeadrIndentArray Error: e_indent lenght should be 16, but actual is " + read);

                    // 读取到的识别号的长度不足，认为是未知的系统
                    headerIdent = null;
                    break;
                }
            } catch (Throwable e) {
                LogUtils.exception(LOG_TAG, "readELFHeadrIndentArray", e);

                headerIdent = null;
                break;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                    }
                }
            }
        } while (false);

        return headerIdent;
    }


    public static String getPrimaryAbi() {
        String primaryAbi;

        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21 only the single CPU_ABI is available; from API 21 on, the first entry
            // of SUPPORTED_ABIS is the preferred ABI.
            primaryAbi = Build.CPU_ABI;
        } else {
            String[] abiList = Build.SUPPORTED_ABIS;
            primaryAbi = abiList[0];
        }

        return primaryAbi;
    }

    public static boolean isX86Cpu() {
        String primaryAbi = getPrimaryAbi();
        // This is an exact match, so "x86_64" returns false.
        return "x86".equals(primaryAbi);
    }

}
