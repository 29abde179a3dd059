// Stand-in for Media3's ListenerSet under its obfuscated names: a = add, c = queueEvent, b = flushEvents.
package k;

import android.os.Looper;

import common.ListenerRegistry;

import h.p0_2;

public final class p_2 extends ListenerRegistry {
    public p_2(Looper looper) {
        super(looper);
    }

    public void a(p0_2 listener) {
        add(listener);
    }

    public void c(int flag, Event event) {
        queue(flag, event);
    }

    public void b() {
        flush();
    }
}
