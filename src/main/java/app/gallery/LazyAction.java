package app.gallery;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Kind 0: advances the playlist controller once on its handler.
 * Other kinds: clears a content holder and removes its view from the controller's container.
 */
public final class LazyAction implements Function0 { //Action
    public final PlaylistController view;
    public final int kind;
    public final Object owner;

    public LazyAction(Object owner, PlaylistController view, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final Object invoke() {
        switch(this.kind) {
            case 0:
                // The shared flag makes the advance post at most once, and it is set before
                // posting.
                Ref.BooleanRef onceState = (Ref.BooleanRef)this.owner;
                if (!onceState.element) {
                    onceState.element = true;
                    PlaylistController controller = this.view;
                    // The advance is posted rather than run directly, so it happens on the
                    // handler's thread after the current call returns.
                    controller.handler.post(new AdvanceTask(controller, 1));
                }
                break;
            default:
                ContentHolder holder = (ContentHolder)this.owner;
                // A null holder is skipped; otherwise release runs before its view leaves the
                // container.
                if (holder != null) {
                    holder.release();
                    this.view.container.removeView(holder.getView());
                }
        }

        return kotlin.Unit.INSTANCE;
    }
}
