// Stand-in for Media3's ExoPlayerImplInternal as the player and its release path reach it: the handler (also
// wrapped as m) that takes the player's messages. The stand-in has no playback thread: the messages need no answer
// (the repeat mode, message 11, is read from the player when the media ends), and it counts as released from the
// start, so release() sends no message 7 and waits for nothing.
package player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.function.LongSupplier;

public final class InternalPlayer {
    public boolean released = true;
    public final Looper playbackLooper;
    public final LongSupplier clock = SystemClock::elapsedRealtime;
    public final Handler handler;
    public final k.h0_2 m;
    public final long releaseTimeoutMs = 500L;

    public InternalPlayer(Looper looper) {
        this.playbackLooper = looper;
        this.handler = new Handler(looper, message -> true);
        this.m = new k.h0_2(handler);
    }
}
