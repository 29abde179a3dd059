// Stand-in for Media3's SystemHandlerWrapper under its obfuscated names (common.TaskHandler under the names the
// release path uses): a = the Handler, c = obtainSystemMessage, d = post, e = removeCallbacksAndMessages(null).
package k;

import android.os.Handler;

import common.TaskHandler;

public final class h0_2 extends TaskHandler {
    public final Handler a;

    public h0_2(Handler handler) {
        super(handler);
        this.a = handler;
    }

    public static g0_2 c() {
        return new g0_2();
    }

    public boolean d(Runnable task) {
        return post(task);
    }

    public void e() {
        cancel();
    }
}
