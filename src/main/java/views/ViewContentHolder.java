package views;

import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import app.gallery.ContentHolder;
import app.gallery.SlideTransition;
import app.gallery.TaskRunnable;

import kotlin.jvm.internal.Ref;

/**
 * A view that is ready as soon as it is built. Kind 4 is the clock, whose tick re-posts itself
 * every second; any other kind is the web page.
 */
public final class ViewContentHolder implements ContentHolder {
    public final View view;
    public final Handler handler;
    public final Ref.ObjectRef tick;
    public final TaskRunnable timeout;
    public final int kind;

    public ViewContentHolder(View view, Handler handler, Ref.ObjectRef tick, TaskRunnable timeout, int kind) {
        this.view = view;
        this.handler = handler;
        this.tick = tick;
        this.timeout = timeout;
        this.kind = kind;
    }

    public ViewContentHolder(View view, Handler handler, TaskRunnable timeout) {
        this(view, handler, null, timeout, 0);
    }

    @Override
    public final void attach(SlideTransition transition) {
        transition.invoke();
    }

    @Override
    public final void release() {
        this.handler.removeCallbacks(this.timeout);
        switch (this.kind) {
            case 4:
                this.handler.removeCallbacks((Runnable) this.tick.element);
                return;
            default:
                // A page keeps running scripts and media until its WebView is destroyed.
                if (this.view instanceof WebView) {
                    ((WebView) this.view).destroy();
                }
        }
    }

    @Override
    public final View getView() {
        return this.view;
    }
}
