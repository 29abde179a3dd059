// Stand-in for Media3's MediaSourceEventListener / DrmSessionEventListener EventDispatcher: b = loadCanceled,
// c = loadCompleted, e = loadError, f = loadStarted. The stand-in has no event listeners to tell.
package r;

import java.io.IOException;

public final class d_2 {
    public void b(y.t_2 info, int dataType, int trackType, Object format, int selectionReason, Object selectionData, long startTimeUs, long endTimeUs) {
    }

    public void c(y.t_2 info, int dataType, int trackType, Object format, int selectionReason, Object selectionData, long startTimeUs, long endTimeUs) {
    }

    public void e(y.t_2 info, int dataType, IOException error, boolean wasCanceled) {
    }

    public void f(y.t_2 info, int dataType, int trackType, Object format, int selectionReason, Object selectionData, long startTimeUs, long endTimeUs,
            int retryCount) {
    }
}
