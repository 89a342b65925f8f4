/*
 * Recursive file-tree helpers. sizeOf sums the byte lengths of every file under a path.
 * deleteRecursive deletes a directory's contents depth-first, then the directory itself, logging
 * each result.
 */
package com.obrilia.kakaclean.util;

import android.util.Log;

import java.io.File;

public class FileUtil {


    /**
     * 获取文件夹内所有文件及子文件夹的大小
     *
     * @param f file要计算大小的文件或文件夹
     * @return 返回文件的大小
     */
    public static long sizeOf(File f) {

        // Anything not a regular file, including a missing path, takes the listing branch, where a
        // null listing counts as 0.
        if (f.isFile()) {
            return f.length();
        } else {
            File[] files = f.listFiles();
            long size = 0;
            if (files != null) {
                for (File file : files) {
                    size = size + sizeOf(file);
                }
            }
            return size;
        }
    }

    //遍历循环文件夹内所有文件夹及文件并删除
    public static void deleteRecursive(String fileName) {
        File file = new File(fileName);
        if (file == null || !file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        boolean isSuccess;
        // A plain file passed in is left in place; only directories are removed.
        if (!file.isDirectory()) {
            return;
        }
        if (files == null) {
            return;
        }
        for (File f : files) {


            if (f.isFile()) {
                isSuccess = f.delete();
                Log.d("FileUtil", f.getAbsolutePath() + "  " + isSuccess);
            } else if (f.isDirectory()) {
                // Children go before the parent delete below, since File.delete fails on a
                // non-empty directory. Failures are only logged, which leaves the parent delete
                // false.
                deleteRecursive(f.getAbsolutePath());
            }
        }
        isSuccess = file.delete();
        Log.d("FileUtil", file.getAbsolutePath() + "  " + isSuccess);
    }


}
