// Stand-in for Media3's HlsMediaPeriod: x = pendingPrepareCount, z = sampleStreamWrappers, y = trackGroups,
// w = the media period callback.
package s;

public final class l_2 implements y.e1_2 {
    public int x;
    public r_2[] z;
    public y.k1_2 y;
    public Object w;
}
