/*
 * Guards a LazyAction with a shared BooleanRef so it runs at most once across every holder of that
 * flag; both kinds act alike. PlayerListener invokes it on a playback error and on state 4, so
 * whichever comes first runs the action and the other does nothing.
 */
package app.gallery;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class OnceSupplier implements Function0 { //OnceSupplier
    public final int kind;
    public final Ref.BooleanRef state;
    public final LazyAction action;

    public OnceSupplier(Ref.BooleanRef state, LazyAction action, int kind) {
        this.kind = kind;
        this.state = state;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                Ref.BooleanRef state = this.state; //BooleanRef.element
                if (!state.element) {
                    state.element = true;
                    this.action.invoke();
                }
                break;
            }
            default: {
                Ref.BooleanRef state = this.state; //BooleanRef.element
                if (!state.element) {
                    state.element = true;
                    this.action.invoke();
                }
            }
        }

        return Unit.INSTANCE;
    }
}
