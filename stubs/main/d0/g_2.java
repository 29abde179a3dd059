// Stand-in for Media3's HLS SteeringManifestTracker: j = hasStarted, f = eventDispatcher, g = steeringManifest,
// c = the callback's handler, d = steeringManifestUrl, h = the reload handler, i = loader; a = buildLoadEventInfo.
package d0;

import android.net.Uri;

public final class g_2 {
    public boolean j;
    public r.d_2 f;
    public c_2 g;
    public k.h0_2 c;
    public Uri d;
    public k.h0_2 h;
    public c0.p_2 i;

    public static y.t_2 a(c0.s_2 loadable, long elapsedRealtimeMs, long loadDurationMs) {
        return new y.t_2(elapsedRealtimeMs, loadDurationMs);
    }
}
