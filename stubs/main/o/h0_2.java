// Stand-in for Media3's Renderer.WakeupListener: a = onWakeup.
package o;

public interface h0_2 {
    void a();
}
