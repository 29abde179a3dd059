package transition;

import android.view.View;

import app.gallery.SlideTransition;

/**
 * Readiness of an item's view. attach starts the transition at once when ready; otherwise it waits
 * in pending until markReady, which runs on the main thread once the image is set or the first
 * video frame is shown.
 */
public final class TransitionState {
    public final View view;
    public boolean ready;
    public SlideTransition pending;

    public TransitionState(View view) {
        this.view = view;
    }

    /**
     * Sets ready, then runs and clears the waiting transition, if any.
     */
    public final void markReady() {
        this.ready = true;
        SlideTransition transition = this.pending;
        if (transition != null) {
            this.pending = null;
            transition.invoke();
        }
    }
}
