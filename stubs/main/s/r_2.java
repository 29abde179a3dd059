// Stand-in for Media3's HlsSampleStreamWrapper: u = assertIsPrepared, O = trackGroups.
package s;

public final class r_2 {
    public y.k1_2 O;

    public void u() {
        if (O == null) {
            throw new IllegalStateException();
        }
    }
}
