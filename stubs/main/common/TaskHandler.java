// Stand-in for Media3's HandlerWrapper (k.h0_2 is the same wrapper under its obfuscated names): runs tasks on one looper.
package common;

import android.os.Handler;

public class TaskHandler {
    private final Handler handler;

    public TaskHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean post(Runnable task) {
        return handler.post(task);
    }

    public boolean postDelayed(Runnable task, long delayMs) {
        return handler.postDelayed(task, delayMs);
    }

    public void removeCallbacks(Runnable task) {
        handler.removeCallbacks(task);
    }

    /** removeCallbacksAndMessages(null): drops everything still waiting. */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
