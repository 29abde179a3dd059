// Stand-in for Media3's LoadEventInfo, with the load's times.
package y;

public final class t_2 {
    public final long elapsedRealtimeMs;
    public final long loadDurationMs;

    public t_2(long elapsedRealtimeMs, long loadDurationMs) {
        this.elapsedRealtimeMs = elapsedRealtimeMs;
        this.loadDurationMs = loadDurationMs;
    }
}
