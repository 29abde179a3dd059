package app.display;

import codec.CodecSizeProbe;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The "shot" HandlerThread that screen captures run on, started on first use (CodecSizeProbe
 * mode 1); handlers from CodecSizeProbe mode 2 post to its looper.
 */
public final class ScreenCapture {
    public static final Lazy primaryLooper = LazyKt.lazy(new CodecSizeProbe(1));

    private ScreenCapture() {
    }
}
