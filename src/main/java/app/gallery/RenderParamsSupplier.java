/*
 * Builds a RenderParams from the ScreenBuilder's shared sources and one container each time it is
 * invoked. The manifest, flag and size are therefore read fresh on every call rather than captured
 * once.
 */
package app.gallery;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import app.net.MediaCache;
import app.signage2.Manifest;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class RenderParamsSupplier implements Function0 { //RenderParamsSupplier
    public final ScreenBuilder screen;
    public final FrameLayout container;

    public RenderParamsSupplier(ScreenBuilder screen, FrameLayout container) {
        this.screen = screen;
        this.container = container;
    }

    @Override
    public final Object invoke() {
        ScreenBuilder screen = this.screen;
        Context context = screen.root.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        Object primary = screen.primarySource.invoke();
        // Throws if primarySource has no manifest yet.
        Intrinsics.checkNotNull(primary);
        Manifest config = (Manifest) primary;
        MediaCache cache = screen.cache;
        kotlinx.coroutines.CoroutineScope scope = screen.scope;
        View view = this.container;
        int width = view.getWidth();
        int height = view.getHeight();
        // Unboxed when passed to the constructor, so a null from secondarySource throws.
        Boolean enabled = (Boolean) screen.secondarySource.invoke();
        return new RenderParams(context, config, cache, scope, width, height, enabled);
    }

}
