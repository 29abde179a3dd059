// Part of the ExoPlayerImpl stand-in: the playback clock. While the player is ready and playing a media of known
// duration it runs on the player's main-looper handler, and at the duration it tells the player the media ended.
package player;

public final class PlaybackClock implements Runnable {
    public final PlayerCore player;
    public boolean running;

    public PlaybackClock(PlayerCore player) {
        this.player = player;
    }

    /** Starts the clock when the player is playing, stops it when it is not; a running clock is not restarted. */
    public void update() {
        if (!player.isPlaying() || player.durationMs <= 0L) {
            stop();
        } else if (!running) {
            running = true;
            player.periodicUpdates.postDelayed(this, player.durationMs);
        }
    }

    public void stop() {
        running = false;
        player.periodicUpdates.removeCallbacks(this);
    }

    @Override
    public void run() {
        running = false;
        player.onPlaybackEnd();
    }
}
