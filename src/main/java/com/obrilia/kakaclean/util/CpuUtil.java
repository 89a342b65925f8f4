/*
 * Measures a process's CPU time by reading procfs and converting clock ticks to milliseconds. The
 * ticks-per-second figure comes from Os.sysconf on API 21 and up, or below that from a sysconf
 * method found by reflection on the Libcore os object. Reflected methods are cached by name, and
 * the os object is kept in a static field that serves as the call target for them.
 */
package com.obrilia.kakaclean.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * CPU工具类
 */
public final class CpuUtil {

    /**
     * Read and written only while synchronized on this map.
     */
    private static HashMap<String, Method> methodCache = new HashMap<String, Method>();
    /**
     * Set only when a lookup misses the cache, so a cached Method is always paired with the object
     * fetched on its first lookup.
     */
    private static Object libCoreOs;

    /**
     * 获取SysConf的CLK_TCK
     * _SC_CLK_TCK = 6
     *
     * @return CLK_TCK
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static long getClockTicksPerSecond() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return Os.sysconf(OsConstants._SC_CLK_TCK);
            } else {
                Method sysconf = findLibCoreMethod("sysconf");
                if (sysconf != null) {
                    return (long) sysconf.invoke(libCoreOs, 6);
                }
            }
        } catch (Throwable e) {
            Log.e("LibCore", "", e);
        }
        // -1 marks failure on either path.
        return -1;
    }

    /**
     * 读取/proc/pid/stat文件的第22个字段并换算为毫秒
     *
     * @param pid Process ID
     * @return 换算后的毫秒数
     */
    public static long getProcessCpuTime(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(
                            new FileInputStream("/proc/" + pid + "/stat")
                    )
            );
            StringBuffer buffer = new StringBuffer();
            String readLine;
            while ((readLine = reader.readLine()) != null) {
                buffer.append(readLine);
            }
            // Fields are split on single spaces, which assumes the command name in the second
            // field has no spaces; otherwise later indexes shift.
            String[] split = buffer.toString().split(" ");
            long useTime = Long.parseLong(split[21]);
            // Multiplying before dividing keeps precision: 250 ticks at 100 per second gives
            // 250*1000/100 = 2500 ms. A -1 tick rate yields a negative result, and 0 throws and
            // falls through to return 0.
            useTime = useTime * 1000 / getClockTicksPerSecond();
            return useTime;
        } catch (Exception e) {
            Log.e("getUsageTime", e.toString(), e);
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for an unreadable pid file or any parse failure.
        return 0;
    }

    /**
     * Returns the first public method with that name in getMethods order, ignoring parameter
     * types. Null is returned when nothing matches, and misses are not cached, so later calls look
     * again.
     */
    private static Method findLibCoreMethod(String name) {
        Method method = null;
        try {
            synchronized (methodCache) {
                method = methodCache.get(name);
                if (method == null) {
                    Class cls = Class.forName("libcore.io.Libcore");
                    Field os = cls.getDeclaredField("os");
                    os.setAccessible(true);
                    libCoreOs = os.get(null);
                    if (libCoreOs != null) {
                        Method[] methods = libCoreOs.getClass().getMethods();
                        for (int i = 0; i < methods.length; ++i) {
                            if (name.equals(methods[i].getName())) {
                                method = methods[i];
                                break;
                            }
                        }
                    }
                    if (method != null) {
                        method.setAccessible(true);
                        methodCache.put(name, method);
                    }
                }
            }
            return method;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return method;
    }
}
