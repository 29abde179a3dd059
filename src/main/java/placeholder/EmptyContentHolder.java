package placeholder;

import android.view.View;

import app.gallery.ContentHolder;
import app.gallery.SlideTransition;

/**
 * The empty frame shown for unknown or missing media: it is ready at once and holds nothing to
 * stop.
 */
public final class EmptyContentHolder implements ContentHolder {
    public View view;

    @Override
    public final void attach(SlideTransition transition) {
        transition.invoke();
    }

    @Override
    public final void release() {
    }

    @Override
    public final View getView() {
        return this.view;
    }
}
