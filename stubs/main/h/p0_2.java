// Stand-in for Media3's Player.Listener (obfuscated h.p0_2): every callback a listener may override, doing nothing by default.
package h;

import java.util.List;

public interface p0_2 {
    /** onSurfaceSizeChanged */
    default void A(int width, int height) {}

    /** onMediaItemTransition */
    default void C(d0_2 mediaItem, int reason) {}

    /** onPlayerError */
    default void D(l0 error) {}

    /** onTracksChanged */
    default void E(b1_2 tracks) {}

    default void F(boolean value) {}

    /** onRepeatModeChanged */
    default void a(int repeatMode) {}

    /** onVideoSizeChanged */
    default void b(f1_2 videoSize) {}

    default void c(int value) {}

    /** onPositionDiscontinuity */
    default void d(int reason, q0_2 oldPosition, q0_2 newPosition) {}

    /** onPlaybackParametersChanged */
    default void e(m0_2 parameters) {}

    /** onRenderedFirstFrame */
    default void f() {}

    default void g(i0_2 value) {}

    /** onAvailableCommandsChanged */
    default void i(o0_2 commands) {}

    default void j(int value) {}

    /** onPlayerErrorChanged */
    default void k(l0 error) {}

    default void n(boolean value) {}

    default void o() {}

    default void p(boolean value) {}

    /** onCues(List) */
    default void q(List cues) {}

    /** onDeviceVolumeChanged */
    default void r(int volume, boolean muted) {}

    /** onPlayWhenReadyChanged */
    default void s(int reason, boolean playWhenReady) {}

    /** onVolumeChanged */
    default void t(float volume) {}

    /** onMediaMetadataChanged */
    default void u(g0_2 metadata) {}

    default void v(int value) {}

    /** onPlaybackStateChanged: 1 idle, 2 buffering, 3 ready, 4 ended */
    default void x(int state) {}

    /** onCues(CueGroup) */
    default void z(j.c_2 cueGroup) {}
}
