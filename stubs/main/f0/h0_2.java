// Stand-in for the Media3 lambda that reports the first rendered frame to the video event listener; the stand-in
// dispatcher has no listener to tell.
package f0;

import android.view.Surface;

public final class h0_2 implements Runnable {
    public h0_2(i0_2 dispatcher, Surface surface, long renderTimeMs) {
    }

    @Override
    public void run() {
    }
}
