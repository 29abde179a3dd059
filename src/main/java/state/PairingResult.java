package state;

/**
 * Result of polling a pairing: app.net.Paired (with the token), app.net.Pending (not decided yet)
 * or app.net.Unpaired (the pairing is gone, start a new one).
 */
public abstract class PairingResult {
}
