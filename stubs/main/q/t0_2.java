// Stand-in for Media3's MediaCodecAudioRenderer: T0 = eventDispatcher.
package q;

public final class t0_2 {
    public f0.i0_2 T0;
}
