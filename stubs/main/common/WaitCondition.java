// Stand-in for Media3's ConditionVariable: await blocks until open() or the timeout, measured on the given clock.
package common;

import java.util.function.LongSupplier;

public final class WaitCondition {
    private final LongSupplier clock;
    private boolean open;

    public WaitCondition(LongSupplier clock) {
        this.clock = clock;
    }

    public synchronized void open() {
        open = true;
        notifyAll();
    }

    public synchronized boolean await(long timeoutMs) {
        long end = clock.getAsLong() + timeoutMs;
        try {
            for (long now = clock.getAsLong(); !open && now < end; now = clock.getAsLong()) {
                wait(end - now);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return open;
    }
}
