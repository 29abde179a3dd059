package app.gallery;

import android.view.View;

/**
 * clear2 does not detach the view; callers remove getView() from the container themselves
 * afterwards.
 */
public interface ContentHolder { //Holder
    void attach(SlideTransition transition);

    void clear2();

    View getView();
}
