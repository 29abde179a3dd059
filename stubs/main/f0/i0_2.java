// Stand-in for Media3's Video/AudioRendererEventListener.EventDispatcher: b = the handler events are posted to.
package f0;

import android.os.Handler;

public final class i0_2 {
    public final Handler b;

    public i0_2(Handler handler) {
        this.b = handler;
    }
}
