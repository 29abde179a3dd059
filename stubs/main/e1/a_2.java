// Stand-in for Media3's CuesWithTiming: a = cues, b = startTimeUs, d = endTimeUs (C.TIME_UNSET = open).
package e1;

public final class a_2 {
    public final w1.g0_2 a;
    public final long b;
    public final long d;

    public a_2(w1.g0_2 cues, long startTimeUs, long endTimeUs) {
        this.a = cues;
        this.b = startTimeUs;
        this.d = endTimeUs;
    }
}
