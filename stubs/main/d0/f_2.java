// Stand-in for a Media3 HLS steering lambda (onSteeringManifestLoadError) posted to a handler; the stand-in has no steering callback to run.
package d0;

public final class f_2 implements Runnable {
    public f_2(Object callback, java.io.IOException error, boolean stopped) {
    }

    @Override
    public void run() {
    }
}
