package app.net;

import state.PowerUtils;

public final class Pending extends PowerUtils {
    /**
     * The pairing has not been approved yet; compared by identity like Unpaired.INSTANCE.
     */
    public static final Pending INSTANCE = new Pending();
}
