package app.signage2;

import base.PowerUtils;

public final class ContentFallback extends PowerUtils {
    /**
     * Shared single instance. There is no equals override, so comparison is by identity.
     */
    public static final ContentFallback INSTANCE = new ContentFallback();
    public String key() { return "emergency"; }
}
