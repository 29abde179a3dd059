package tasks;

import app.gallery.OnceSupplier;

/**
 * Posted for an item's durationS: ends the video or stream through its end handler, which runs at
 * most once however the item ends. Every kind does the same.
 */
public final class StopRunnable implements Runnable {
    public final int kind;
    public final OnceSupplier endHandler;

    public StopRunnable(int kind, OnceSupplier endHandler) {
        this.kind = kind;
        this.endHandler = endHandler;
    }

    @Override
    public final void run() {
        this.endHandler.invoke();
    }
}
