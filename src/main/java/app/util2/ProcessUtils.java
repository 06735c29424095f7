/*
 * Caches the current process name and whether the process is isolated in static fields, so each is
 * worked out at most once. On API 28 and later, platform calls are used. Older versions read the
 * first line of /proc/pid/cmdline or call isIsolated indirectly.
 */
package app.util2;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;

import app.reflection.Defaults;

import com.google.android.gms.common.internal.o_2;
import com.google.android.gms.internal.common.zzy;
import com.google.android.play.core.integrity.q_2;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessUtils {
    public static String processName;
    public static int pid = 0;
    public static Boolean isolated = null;

    private ProcessUtils() {
    }

    public static String getProcessName() {
        if (processName == null) {
            if (Build.VERSION.SDK_INT >= 28) {
                processName = Application.getProcessName();
            } else {
                // The pid is cached too; a non-positive pid skips the file read and leaves the
                // name null.
                if (pid == 0) {
                    pid = android.os.Process.myPid();
                }
                String str = null;
                if (pid > 0) {
                    BufferedReader bufferedReader = null;
                    try {
                        int i = pid;
                        // Capacity is the pid's digits plus 14 for the "/proc/" and "/cmdline"
                        // pieces; for example, pid 1234 gives "/proc/1234/cmdline", 18 characters.
                        StringBuilder sb = new StringBuilder(String.valueOf(i).length() + 14);
                        sb.append("/proc/");
                        sb.append(i);
                        sb.append("/cmdline");
                        String path = sb.toString();
                        // Disk reads are allowed only while the file is opened, and the previous
                        // policy is restored even if opening fails.
                        StrictMode.ThreadPolicy allowThreadDiskReads = StrictMode.allowThreadDiskReads();
                        try {
                            bufferedReader = new BufferedReader(new FileReader(path));
                        } finally {
                            StrictMode.setThreadPolicy(allowThreadDiskReads);
                        }
                        String readLine = bufferedReader.readLine();
                        o_2.h(readLine);
                        // trim also strips the trailing NUL bytes that end cmdline entries.
                        str = readLine.trim();
                    } catch (IOException unused) {
                    } finally {
                        IoUtils.closeQuietly(bufferedReader);
                    }
                }
                // When the read fails, null is stored, so the next call tries again.
                processName = str;
            }
        }
        return processName;
    }

    public static boolean isIsolatedProcess() {
        Boolean bool = isolated;
        if (bool == null) {
            if (Build.VERSION.SDK_INT >= 28) {
                bool = Boolean.valueOf(android.os.Process.isIsolated());
            } else {
                try {
                    Object result = Defaults.invokeStatic(android.os.Process.class, "isIsolated");
                    Object[] args = new Object[0];
                    if (result != null) {
                        bool = (Boolean) result;
                    } else {
                        // A null result is not cached; it ends in this exception instead.
                        throw new zzy(q_2.o("expected a non-null reference", args));
                    }
                } catch (ReflectiveOperationException unused) {
                    // A failed reflective call is cached as false, so it is never retried.
                    bool = Boolean.FALSE;
                }
            }
            isolated = bool;
        }
        return bool.booleanValue();
    }
}
