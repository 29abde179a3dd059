// Stand-in for Media3's Log: info = Log.i.
package common;

import android.util.Log;

public final class Logger {
    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
