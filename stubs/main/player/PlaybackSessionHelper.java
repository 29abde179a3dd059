// Stand-in for Media3's API 34 media-metrics session holder; unregister closes the session.
package player;

import android.media.metrics.PlaybackSession;

public final class PlaybackSessionHelper {
    public final PlaybackSession session;

    public PlaybackSessionHelper(PlaybackSession session) {
        this.session = session;
    }

    public static void unregister(PlaybackSessionHelper helper) {
        helper.session.close();
    }
}
