/*
 * Static device-capability queries: total RAM through ActivityManager and the processor count from
 * the runtime. A private helper also counts cpuN entries under sysfs and falls back to 1.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public abstract class DeviceInfo {

    public static int getTotalMemoryMb(Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Integer division truncates: 3,999,000,000 bytes / 1,048,576 gives 3813 MB.
        final int megabyte = 1024 * 1024;

        return ((int) (memoryInfo.totalMem / megabyte));
    }

    public static int getCpuCount() {
        // Counts the processors currently available to the VM, which can be fewer than the cpuN
        // entries counted in sysfs.
        return Runtime.getRuntime().availableProcessors();
    }

    private static int countCpuCores() {
        try {
            class CpuDirFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // Matches whole names such as cpu0 or cpu12, but not entries like cpufreq or
                    // cpuidle.
                    if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }

            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuDirFilter());
            // listFiles returns null when the directory cannot be read; the resulting exception is
            // caught and the method returns 1.
            return files.length;
        } catch(Exception e) {
            return 1;
        }
    }

}
