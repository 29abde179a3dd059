// Stand-in for the Media3 lambda that tells a listener the new repeat mode (kind 0, onRepeatModeChanged).
package o;

import common.ListenerRegistry;

import h.p0_2;

public final class s_2 implements ListenerRegistry.Event {
    public final int mode;
    public final int kind;

    public s_2(int mode, int kind) {
        this.mode = mode;
        this.kind = kind;
    }

    @Override
    public void invoke(p0_2 listener) {
        listener.a(mode);
    }
}
