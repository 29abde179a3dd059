// Stand-in for a Media3 HLS steering lambda (kind 0: callback.onSteeringManifestUpdated) posted to a handler; the stand-in has no steering callback to run.
package d0;

public final class d_2 implements Runnable {
    public d_2(int kind, Object callback, c_2 manifest) {
    }

    @Override
    public void run() {
    }
}
