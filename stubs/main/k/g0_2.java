// Stand-in for Media3's SystemHandlerWrapper.SystemMessage: a holds the Message, b = sendToTarget.
package k;

import android.os.Message;

public final class g0_2 {
    public Message a;

    public void b() {
        a.sendToTarget();
        a = null;
    }
}
