// Stand-in for Media3's ListenerSet.ListenerHolder: one listener, the event flags sent to it since its last
// onEvents, and whether it was released.
package common;

import com.google.common.collect.ImmutableSet;

import h.p0_2;

public final class ListenerEntry {
    public final p0_2 listener;
    public final ImmutableSet.Builder<Integer> flags = ImmutableSet.builder();
    public boolean pending;
    public boolean released;

    public ListenerEntry(p0_2 listener) {
        this.listener = listener;
    }

    public void invoke(int flag, ListenerRegistry.Event event) {
        if (!released) {
            flags.add(flag);
            pending = true;
            event.invoke(listener);
        }
    }
}
