package app.gallery;

import android.view.View;
import android.widget.FrameLayout;

import app.signage2.Playlist;

/**
 * Waits for the frame's first layout, then posts the DeferredAttach that starts its playlist, so
 * the controller reads a real size and adds views after the layout pass.
 */
public final class ImageFrameWaiter implements View.OnLayoutChangeListener {
    public final FrameLayout frame;
    public final String key;
    public final Playlist playlist;
    public final ScreenBuilder screen;

    public ImageFrameWaiter(FrameLayout frame, String key, Playlist playlist, ScreenBuilder screen) {
        this.frame = frame;
        this.key = key;
        this.playlist = playlist;
        this.screen = screen;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        view.removeOnLayoutChangeListener(this);
        this.frame.post(new DeferredAttach(this.frame, this.key, this.playlist, this.screen));
    }
}
