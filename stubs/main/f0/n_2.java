// Stand-in for Media3's MediaCodecVideoRenderer: n1 = displaySurface, U0 = eventDispatcher, q1 = first frame
// reported, P = wakeupListener, S0 = updateDroppedBufferCounters.
package f0;

import android.view.Surface;

public final class n_2 {
    public Surface n1;
    public i0_2 U0;
    public boolean q1;
    public o.h0_2 P;
    public int droppedBuffers;

    public void S0(int droppedInputBufferCount, int droppedDecoderBufferCount) {
        droppedBuffers += droppedInputBufferCount + droppedDecoderBufferCount;
    }
}
