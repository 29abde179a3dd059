// Stand-in for Media3's VideoSink.Listener: k = onFirstFrameRendered, n = onFrameDropped,
// v = onFrameAvailableForRendering, b = onVideoSizeChanged.
package f0;

public interface j0_2 {
    void k();

    void n();

    void v();

    void b(h.f1_2 videoSize);
}
