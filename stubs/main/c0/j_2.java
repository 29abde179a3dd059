// Stand-in for Media3's Loader.Callback: d = onLoadCanceled, g = onLoadCompleted, o = onLoadError, r = onLoadStarted.
package c0;

import java.io.IOException;

public interface j_2 {
    void d(l_2 loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released);

    void g(l_2 loadable, long elapsedRealtimeMs, long loadDurationMs);

    i_2 o(l_2 loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount);

    void r(l_2 loadable, long elapsedRealtimeMs, long loadDurationMs, int retryCount);
}
