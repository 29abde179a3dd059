// Stand-in for a Media3 HLS steering lambda (kinds 0 and 1: loadSteeringManifestImmediately) posted to a handler; the stand-in has no steering callback to run.
package d0;

public final class e_2 implements Runnable {
    public e_2(g_2 tracker, int kind) {
    }

    @Override
    public void run() {
    }
}
