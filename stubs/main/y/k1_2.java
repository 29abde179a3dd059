// Stand-in for Media3's TrackGroupArray: a = length, a(i) = get.
package y;

import h.w0_2;

public final class k1_2 {
    public final int a;
    private final w0_2[] groups;

    public k1_2(w0_2... groups) {
        this.groups = groups;
        this.a = groups.length;
    }

    public w0_2 a(int index) {
        return groups[index];
    }
}
