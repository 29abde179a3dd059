// Stand-in for Media3's CueGroup.EMPTY_TIME_ZERO as ExoPlayerImpl.release() reads it: no cues.
package caption;

import collection.ReadOnlyList;

import com.google.common.collect.ImmutableList;

public final class CaptionDefaults {
    public static final ReadOnlyList emptyCaptions = new ReadOnlyList<>(ImmutableList.of());
}
