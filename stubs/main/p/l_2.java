// Stand-in for Media3's PlayerId: a = getLogSessionId.
package p;

import android.media.metrics.LogSessionId;

public final class l_2 {
    private final LogSessionId logSessionId;

    public l_2(LogSessionId logSessionId) {
        this.logSessionId = logSessionId;
    }

    public LogSessionId a() {
        return logSessionId;
    }
}
