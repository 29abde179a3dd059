// Stand-in for the Player.Listener lambdas of the player code (k.y_2 is the same class under its obfuscated name).
// Kind 0 runs the player's PlaybackClock while it is ready and playing; kind 1 marks a TransitionState ready once
// the player is ready; kind 2 ends the item (a Function0 such as OnceSupplier) when playback ends or fails.
package common;

import h.l0;
import h.p0_2;

import kotlin.jvm.functions.Function0;

import player.PlaybackClock;

import transition.TransitionState;

public class PlayerListener implements p0_2 {
    public final int kind;
    public final Object target;

    public PlayerListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void s(int reason, boolean playWhenReady) {
        if (kind == 0) {
            ((PlaybackClock) target).update();
        }
    }

    @Override
    public void x(int state) {
        switch (kind) {
            case 0:
                ((PlaybackClock) target).update();
                return;
            case 1:
                if (state == 3) {
                    ((TransitionState) target).markReady();
                }
                return;
            default:
                if (state == 4) {
                    ((Function0) target).invoke();
                }
        }
    }

    @Override
    public void D(l0 error) {
        if (kind == 2) {
            ((Function0) target).invoke();
        }
    }
}
