/*
 * Immutable bundle of what content rendering needs: the context, manifest, media cache, coroutine
 * scope, container size and a flag. RenderParamsSupplier builds a fresh one on each invoke. A null
 * cache or scope throws here.
 */
package app.gallery;

import android.content.Context;

import app.net.MediaCache;
import app.signage2.Manifest;

import kotlin.jvm.internal.Intrinsics;

public final class RenderParams { // RenderParameters
    public final Context context;
    public final Manifest config;
    public final MediaCache cache;
    public final kotlinx.coroutines.CoroutineScope scope;
    /**
     * Container size in pixels at the moment of building, or zero if read before layout.
     */
    public final int width;
    public final int height;
    public final boolean enabled;

    public RenderParams(Context context, Manifest config, MediaCache cache, kotlinx.coroutines.CoroutineScope scope, int width, int height, boolean enabled) {
        Intrinsics.checkNotNullParameter(cache, "cache");
        Intrinsics.checkNotNullParameter(scope, "scope");

        this.context = context;
        this.config = config;
        this.cache = cache;  // MediaCache
        this.scope = scope;
        this.width = width;
        this.height = height;
        this.enabled = enabled;
    }
}
