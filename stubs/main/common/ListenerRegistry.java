// Stand-in for Media3's ListenerSet (k.p_2 is the same set under its obfuscated names): the player's listeners,
// told of each event on the player's thread in the order they were added, until release.
package common;

import android.os.Looper;

import h.p0_2;

import java.util.ArrayDeque;
import java.util.concurrent.CopyOnWriteArraySet;

public class ListenerRegistry {
    /** One event as told to one listener. */
    public interface Event {
        void invoke(p0_2 listener);
    }

    public final CopyOnWriteArraySet<ListenerEntry> entries = new CopyOnWriteArraySet<>();
    public final Thread thread;
    public boolean checkThread = true;
    /** Told the flags each listener was sent (onEvents); the stand-in's listeners take none. */
    public FlagsInvoker invoker;
    private final ArrayDeque<Runnable> queued = new ArrayDeque<>();
    private boolean flushing;
    private boolean released;

    public ListenerRegistry(Looper looper) {
        this.thread = looper.getThread();
    }

    public void add(p0_2 listener) {
        if (!released) {
            entries.add(new ListenerEntry(listener));
        }
    }

    /** queueEvent: the event goes to the listeners present now, at the next flush. */
    public void queue(int flag, Event event) {
        Object[] targets = entries.toArray();
        queued.add(() -> {
            for (Object entry : targets) {
                ((ListenerEntry) entry).invoke(flag, event);
            }
        });
    }

    /** flushEvents; an event sent from inside a listener waits until the current one has reached everyone. */
    public void flush() {
        if (flushing) {
            return;
        }
        flushing = true;
        for (Runnable next = queued.poll(); next != null; next = queued.poll()) {
            next.run();
        }
        flushing = false;
    }

    /** sendEvent */
    public void send(int flag, Event event) {
        queue(flag, event);
        flush();
    }

    public void release() {
        for (ListenerEntry entry : entries) {
            entry.released = true;
            if (invoker != null && entry.pending) {
                entry.pending = false;
                invoker.invoke(entry.listener, entry.flags.build());
            }
        }
        entries.clear();
        queued.clear();
        released = true;
    }
}
