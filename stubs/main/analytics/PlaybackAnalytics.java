// Stand-in for Media3's DefaultAnalyticsCollector: the handler it works on, and whether it was released.
package analytics;

import common.TaskHandler;

public final class PlaybackAnalytics {
    public final TaskHandler handler;
    public boolean released;

    public PlaybackAnalytics(TaskHandler handler) {
        this.handler = handler;
    }
}
