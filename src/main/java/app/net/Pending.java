package app.net;

import state.PairingResult;

public final class Pending extends PairingResult {
    /**
     * The pairing has not been approved yet; compared by identity like Unpaired.INSTANCE.
     */
    public static final Pending INSTANCE = new Pending();
}
