// Stand-in for Media3's Util: DEVICE_DEBUG_INFO and binarySearchCeil (not kept in bounds).
package common;

import android.os.Build;

import java.util.Arrays;

public final class PlayerUtil {
    public static final String deviceInfo = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT;

    /** Index of the first element above value, or of the last element equal to it when inclusive. */
    public static int searchCeil(long[] array, long value, boolean inclusive) {
        int index = Arrays.binarySearch(array, value);
        if (index < 0) {
            return ~index;
        }
        while (++index < array.length && array[index] == value) {
        }
        return inclusive ? index - 1 : index;
    }
}
