package app.net;

import state.PowerUtils;

public final class Unpaired extends PowerUtils {
    /**
     * equals is not overridden, so comparisons use identity and rely on this shared instance.
     */
    public static final Unpaired INSTANCE = new Unpaired();
}
