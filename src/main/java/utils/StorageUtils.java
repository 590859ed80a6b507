package utils;

import java.util.Locale;

/**
 * Byte counts as text for the storage log.
 */
public final class StorageUtils {
    /**
     * For example, 4,096,000,000 gives "3.81 GB" and 512 gives "512 B".
     */
    public static String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + " B" : String.format(Locale.US, "%.2f %s", size, units[unit]);
    }
}
