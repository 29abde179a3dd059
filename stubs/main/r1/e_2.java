// Stand-in for Media3's CuesResolver: p = addCues, c = getCuesAtTimeUs, s = discardCuesBeforeTimeUs,
// q = getPreviousCueChangeTimeUs, f = getNextCueChangeTimeUs, clear.
package r1;

public interface e_2 {
    boolean p(e1.a_2 cues, long currentPositionUs);

    w1.g0_2 c(long timeUs);

    void s(long timeUs);

    long q(long timeUs);

    long f(long timeUs);

    void clear();
}
