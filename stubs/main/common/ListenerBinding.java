// Stand-in for a Media3 helper bound to the player through a listener it registers; the release path stops its
// monitor and removes the listener. Here the monitor is the player's PlaybackClock.
package common;

import player.PlaybackClock;
import player.PlayerCore;

public final class ListenerBinding {
    public final PlaybackClock monitor;
    public final PlayerCore player;
    public final PlayerListener listener;

    public ListenerBinding(PlaybackClock monitor, PlayerCore player, PlayerListener listener) {
        this.monitor = monitor;
        this.player = player;
        this.listener = listener;
        player.listeners.add(listener);
    }
}
