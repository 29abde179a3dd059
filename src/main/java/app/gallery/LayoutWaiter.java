package app.gallery;

import android.view.View;

/**
 * Waits for the root's next layout, then posts the label task so that it reads the laid-out size
 * and adds its views after the layout pass.
 */
public final class LayoutWaiter implements View.OnLayoutChangeListener {
    public final ScreenBuilder screen;
    public final Runnable task;

    public LayoutWaiter(ScreenBuilder screen, Runnable task) {
        this.screen = screen;
        this.task = task;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        view.removeOnLayoutChangeListener(this);
        this.screen.root.post(this.task);
    }
}
