// Stand-in for the Media3 lambda that finishes releasing the analytics collector on its handler (kind 13).
package actions;

import analytics.PlaybackAnalytics;

public final class IndexedTask implements Runnable {
    public final int kind;
    public final PlaybackAnalytics analytics;

    public IndexedTask(int kind, PlaybackAnalytics analytics) {
        this.kind = kind;
        this.analytics = analytics;
    }

    @Override
    public void run() {
        analytics.released = true;
    }
}
