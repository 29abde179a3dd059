// Stand-in for a Media3-side Player.Listener lambda under its obfuscated name; it is common.PlayerListener
// (kind 2: ends the item through the given Function0 when playback ends or fails).
package k;

import common.PlayerListener;

public final class y_2 extends PlayerListener {
    public y_2(int kind, Object target) {
        super(kind, target);
    }
}
