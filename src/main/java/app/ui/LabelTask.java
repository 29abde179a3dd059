package app.ui;

import android.widget.LinearLayout;

import app.gallery.ScreenBuilder;

/**
 * Fills the centred, vertical wrapper with the bold title (none when null) and the message, sized
 * from the root's current size: on 1920x1080 the title is 86 px, the message 54 px and the padding
 * 32 px. Every kind does the same.
 */
public final class LabelTask implements Runnable {
    public final ScreenBuilder screen;
    public final LinearLayout wrapper;
    public final String message;
    public final String title;
    public final int kind;

    public LabelTask(ScreenBuilder screen, LinearLayout wrapper, String message, String title, int kind) {
        this.screen = screen;
        this.wrapper = wrapper;
        this.message = message;
        this.title = title;
        this.kind = kind;
    }

    @Override
    public final void run() {
        float unit = Math.min(this.screen.root.getWidth(), this.screen.root.getHeight());
        int padding = (int) (unit * 0.03f);
        this.wrapper.setPadding(padding, padding, padding, padding);
        if (this.title != null) {
            this.wrapper.addView(this.screen.createTextView(this.title, unit * 0.08f, true));
        }
        this.wrapper.addView(this.screen.createTextView(this.message, unit * 0.05f, false));
    }
}
