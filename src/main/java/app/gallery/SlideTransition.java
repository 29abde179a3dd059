/*
 * Completes a swap started by PlaylistController.advance. When invoked, it clears the controller's
 * previous slot, brings the incoming view to the front and animates it in over the outgoing one.
 * It then runs a LazyAction built for the outgoing holder, either at once or when the animation
 * ends.
 */
package app.gallery;

import android.view.View;
import android.view.ViewParent;

import app.signage2.Item;
import app.signage2.Transition;

public final class SlideTransition implements kotlin.jvm.functions.Function0 {
    public final ContentHolder outgoing;
    public final PlaylistController controller;
    public final Item item;
    public final ContentHolder incoming;
    public final boolean reverse;

    public SlideTransition(PlaylistController playlistController, ContentHolder incoming, ContentHolder outgoing, Item item, boolean reverse) {
        this.controller = playlistController;
        this.incoming = incoming;
        this.outgoing = outgoing;
        this.item = item;
        this.reverse = reverse;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Does nothing once paused, or once a later advance has replaced this holder as current.
        if (this.controller.paused || this.controller.current != this.incoming) {
            return kotlin.Unit.INSTANCE;
        }
        // Clearing previous keeps the next advance from releasing the outgoing holder as stale;
        // its cleanup is left to the LazyAction.
        this.controller.previous = null;
        this.incoming.getView().bringToFront();
        View view = this.incoming.getView();
        ContentHolder contentHolder = this.outgoing;
        View previousView = contentHolder != null ? contentHolder.getView() : null;
        Transition transition = this.item.transition;
        int durationMs = this.item.transitionMs;
        LazyAction lazyAction = new LazyAction(this.outgoing, this.controller, 1);
        // With no outgoing view, a NONE transition or a duration of 0 or less, the outgoing
        // holder's action runs at once, with no animation.
        if (previousView == null || transition == Transition.NONE || durationMs <= 0) {
            lazyAction.invoke();
        } else {
            long duration = durationMs;
            if (transition == Transition.NONE) {
                lazyAction.invoke();
            } else if (transition == Transition.FADE) {
                view.setAlpha(0.0f);
                view.animate().alpha(1.0f).setDuration(duration).withEndAction(new ActionRunnable(lazyAction, 0)).start();
            } else if (transition != Transition.SLIDE) {
                if (transition != Transition.ZOOM) {
                    // A Transition value other than NONE, FADE, SLIDE or ZOOM throws.
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                view.setAlpha(0.0f);
                // Zoom starts the incoming view invisible at 112% and brings it to full opacity at
                // 100% scale.
                view.setScaleX(1.12f);
                view.setScaleY(1.12f);
                view.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(duration).withEndAction(new ActionRunnable(lazyAction, 2)).start();
            } else {
                // Slide by the view's own width, or the parent's while it is not laid out yet.
                Integer width = view.getWidth();
                if (!(width.intValue() > 0)) {
                    width = null;
                }
                int slideWidth = width != null ? width.intValue() : 0;
                // Falls back to the parent's width while the view has no width; if neither has
                // one, the distance is 0.
                if (slideWidth == 0) {
                    ViewParent parent = view.getParent();
                    View parentView = parent instanceof View ? (View) parent : null;
                    Integer parentWidth = parentView != null ? Integer.valueOf(parentView.getWidth()) : null;
                    slideWidth = parentWidth != null ? parentWidth.intValue() : 0;
                }
                float distance = slideWidth;
                float direction = this.reverse ? -1.0f : 1.0f;
                view.setTranslationX(distance * direction);
                view.animate().translationX(0.0f).setDuration(duration).withEndAction(new ActionRunnable(lazyAction, 1)).start();
                // Both views move together: with width 1080 and no reverse, the incoming view goes
                // from +1080 to 0 while the outgoing view goes to -1080.
                previousView.animate().translationX((-distance) * direction).setDuration(duration).start();
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
