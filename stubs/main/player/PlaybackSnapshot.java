// Stand-in for Media3's PlaybackInfo: the player's state, its timeline and period, and its positions.
package player;

public final class PlaybackSnapshot {
    /** Stand-in for Media3's Timeline: one period for the media item, or none. */
    public static final class Timeline {
        public final Object periodUid;

        public Timeline(Object periodUid) {
            this.periodUid = periodUid;
        }

        public boolean isEmpty() {
            return periodUid == null;
        }

        public int periodCount() {
            return periodUid == null ? 0 : 1;
        }

        public int indexOfPeriod(Object uid) {
            return periodUid != null && periodUid.equals(uid) ? 0 : -1;
        }
    }

    /** Stand-in for Media3's MediaPeriodId. */
    public static final class PeriodId {
        public final Object periodUid;

        public PeriodId(Object periodUid) {
            this.periodUid = periodUid;
        }
    }

    public final Timeline timeline;
    public final PeriodId periodId;
    public final PeriodId loadingPeriodId;
    /** Player.STATE_*: 1 idle, 2 buffering, 3 ready, 4 ended. */
    public final int playbackState;
    /** sleepingForOffload: never set, as the stand-in never offloads. */
    public final boolean stale;
    public long positionUs;
    public long bufferedPositionUs;
    public long totalBufferedUs;

    public PlaybackSnapshot(Object periodUid, int playbackState) {
        this(new Timeline(periodUid), new PeriodId(periodUid), new PeriodId(periodUid), playbackState);
    }

    private PlaybackSnapshot(Timeline timeline, PeriodId periodId, PeriodId loadingPeriodId, int playbackState) {
        this.timeline = timeline;
        this.periodId = periodId;
        this.loadingPeriodId = loadingPeriodId;
        this.playbackState = playbackState;
        this.stale = false;
    }

    private PlaybackSnapshot copy(PeriodId loadingPeriodId, int playbackState) {
        PlaybackSnapshot copy = new PlaybackSnapshot(timeline, periodId, loadingPeriodId, playbackState);
        copy.positionUs = positionUs;
        copy.bufferedPositionUs = bufferedPositionUs;
        copy.totalBufferedUs = totalBufferedUs;
        return copy;
    }

    /** copyWithEstimatedPosition */
    public PlaybackSnapshot refresh() {
        // Copies the positions unchanged, unlike Media3's copyWithEstimatedPosition, which moves
        // positionUs forward by the time elapsed since the last update at the playback speed.
        return copy(loadingPeriodId, playbackState);
    }

    public PlaybackSnapshot withPlaybackState(int state) {
        return copy(loadingPeriodId, state);
    }

    public PlaybackSnapshot withLoadingPeriod(PeriodId id) {
        return copy(id, playbackState);
    }
}
