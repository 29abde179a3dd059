// Stand-in for Media3's MediaPeriod.Callback: u = onPrepared.
package y;

public interface z_2 extends d1_2 {
    void u(e1_2 mediaPeriod);
}
