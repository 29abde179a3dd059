// Stand-in for the Media3 lambda ExoPlayerImpl sends when its release times out (kind 13): each listener gets
// onPlayerError with ERROR_CODE_TIMEOUT (1003).
package signage;

import common.ListenerRegistry;

import h.l0;
import h.p0_2;

public final class ListenerEvent implements ListenerRegistry.Event {
    public final int kind;

    public ListenerEvent(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(p0_2 listener) {
        listener.D(new l0("Player release timed out.", null, 1003));
    }
}
