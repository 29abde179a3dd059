// Stand-in for Media3's CuesWithTiming: a = cues, b = startTimeUs, d = endTimeUs (C.TIME_UNSET = open).
package e1;

import com.google.common.collect.ImmutableList;

public final class a_2 {
    public final ImmutableList a;
    public final long b;
    public final long d;

    public a_2(ImmutableList cues, long startTimeUs, long endTimeUs) {
        this.a = cues;
        this.b = startTimeUs;
        this.d = endTimeUs;
    }
}
