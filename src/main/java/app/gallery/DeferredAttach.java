package app.gallery;

import android.widget.FrameLayout;

import kotlin.jvm.functions.Function1;
import app.signage2.Playlist;


/*
* DeferredAttach
* Runs once the container has been laid out: if the container is still attached to a parent,
* creates a PlaylistController for it, registers it with the ScreenBuilder and starts it.
*/
public final class DeferredAttach implements Runnable {
    public final FrameLayout container;
    public final String key;
    public final Playlist item;
    public final ScreenBuilder screen;

    public DeferredAttach(FrameLayout container, String key, Playlist item, ScreenBuilder screen) {
        this.container = container;
        this.key = key;
        this.item = item;
        this.screen = screen;
    }

    @Override
    public final void run() {
        FrameLayout f = this.container;
        // A container that was detached before this ran, for example after ScreenBuilder.clear,
        // gets no controller.
        if (f.getParent() == null) {
            return;
        }
        ScreenBuilder screen = this.screen;
        String key = this.key;
        Playlist item = this.item;
        Function1 layoutSpec = screen.layoutSpec;
        Function1 listener = screen.listener;
        PlaylistController view = new PlaylistController(
                f,
                new RenderParamsSupplier(screen, f),
                key,
                item,
                layoutSpec,
                listener);
        // The controller is registered before advance so that ScreenBuilder.clear can reach it and
        // tear it down.
        screen.activeViews.add(view);
        view.advance();
    }
}
