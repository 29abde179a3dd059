package app.gallery;

import android.view.View;

/**
 * release does not detach the view; callers remove getView() from the container themselves
 * afterwards.
 */
public interface ContentHolder { //Holder
    void attach(SlideTransition transition);

    void release();

    View getView();
}
