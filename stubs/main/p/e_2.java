// Stand-in for Media3's API 31 helpers: c casts to AudioDescriptor, d = LogSessionId.LOG_SESSION_ID_NONE.
package p;

import android.media.AudioDescriptor;
import android.media.metrics.LogSessionId;

public final class e_2 {
    public static AudioDescriptor c(Object descriptor) {
        return (AudioDescriptor) descriptor;
    }

    public static LogSessionId d() {
        return LogSessionId.LOG_SESSION_ID_NONE;
    }
}
