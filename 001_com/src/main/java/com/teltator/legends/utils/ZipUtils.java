/*
 * Extracts the entries of a zip archive under a destination folder, creating that folder and any
 * parent directories as needed. Each entry's path is resolved canonically and skipped if it would
 * land outside the destination. Directory entries are only created, and file entries are copied in
 * 1 KiB chunks, with both streams closed for each entry.
 */
package com.teltator.legends.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Description: Zip工具类
 */

public class ZipUtils {

    /**
     * 解压文件
     *
     * @param zipFilePath zip包文件路径
     * @param folderPath  解压到的文件夹路径
     * @throws IOException 异常
     */
    public static void unzip(String zipFilePath, String folderPath) throws IOException {
        File desDir = new File(folderPath);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
        // The trailing separator makes the prefix test exact: with a destination of /d/out, a path
        // under /d/output no longer matches.
        String canonicalDesDir = desDir.getCanonicalPath() + File.separator;
        // try-with-resources closes the archive even when an entry throws, and any IOException
        // ends the whole extraction.
        try (ZipFile zf = new ZipFile(zipFilePath)) {
            for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String zipEntryName = entry.getName();
                InputStream in = null;
                OutputStream out = null;
                // Inside this try, each '*' in the joined path becomes '/', and canonical
                // resolution folds any '..' segments before the containment check.
                try {
                    in = zf.getInputStream(entry);
                    // 指定解压后的文件夹名+当前zip文件的名称
                    String outPath = (folderPath + "/" + zipEntryName).replaceAll("\\*", "/");
                    // 跳过会解压到目标文件夹之外的条目
                    if (!new File(outPath).getCanonicalPath().startsWith(canonicalDesDir)) {
                        // continue still runs the finally block, so the entry's input stream is
                        // closed.
                        continue;
                    }
                    // 判断路径是否存在，不存在则创建
                    File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
                    // For a directory entry such as "img/", outPath ends in '/', so the parent
                    // computed here is that directory itself, and it is created here.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // 判断文件全路径是否是文件夹，是文件夹直接跳出此次循环
                    if (new File(outPath).isDirectory()) {
                        continue;
                    }
                    // FileOutputStream overwrites any existing file at that path.
                    out = new FileOutputStream(outPath);
                    byte[] buf1 = new byte[1024];
                    int len;
                    // read returns -1 at the end of the entry, which ends the loop; each chunk is
                    // at most 1024 bytes.
                    while ((len = in.read(buf1)) > 0) {
                        out.write(buf1, 0, len);
                    }
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
            }
        }
    }

}
