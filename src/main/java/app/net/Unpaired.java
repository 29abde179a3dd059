/*
 * Stateless PairingResult variant with one shared INSTANCE.
 */
package app.net;

import state.PairingResult;

public final class Unpaired extends PairingResult {
    public static final Unpaired INSTANCE = new Unpaired();
}
