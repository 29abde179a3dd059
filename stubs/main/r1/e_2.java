// Stand-in for Media3's CuesResolver: p = addCues, c = getCuesAtTimeUs, s = discardCuesBeforeTimeUs,
// q = getPreviousCueChangeTimeUs, f = getNextCueChangeTimeUs, clear.
package r1;

import com.google.common.collect.ImmutableList;

public interface e_2 {
    boolean p(e1.a_2 cues, long currentPositionUs);

    ImmutableList c(long timeUs);

    void s(long timeUs);

    long q(long timeUs);

    long f(long timeUs);

    void clear();
}
