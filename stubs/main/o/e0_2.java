// Stand-in for Media3's ExoPlayerImpl under its obfuscated names, as PlaylistController drives it (the state
// lives in player.PlayerCore under the names TaskDispatcher reads). Nothing is decoded or drawn: prepare reads a
// local file's duration and video size from its metadata (MediaMetadataRetriever), reports the size, then READY;
// playing runs a clock to the duration, then ENDED (or starts over in repeat-one mode). An http(s) stream is opened
// off the main thread: READY when it answers 2xx, else a playback error. A stream, or a file of unknown duration,
// stays READY until the player is released. Listeners are told on the main looper.
package o;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import h.a0_2;
import h.d0_2;
import h.f1_2;
import h.l0;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import player.InternalPlayer;
import player.PlaybackSnapshot;
import player.PlayerCore;

public final class e0_2 extends PlayerCore {
    /** The listeners (same object as PlayerCore.listeners). */
    public final k.p_2 l;
    /** The internal player (same object as PlayerCore.internalPlayer). */
    public final InternalPlayer k_3;
    /** Repeat mode: 0 off, 1 one (the media starts over instead of ending). */
    public int G;
    public d0_2 mediaItem;

    public e0_2(Context context) {
        this(context, new k.p_2(context.getMainLooper()));
    }

    private e0_2(Context context, k.p_2 listeners) {
        super(context, listeners);
        this.l = listeners;
        this.k_3 = internalPlayer;
    }

    /** setMediaItem */
    public void a(d0_2 item) {
        B();
        mediaItem = item;
        durationMs = -9223372036854775807L;
        playbackInfo = new PlaybackSnapshot(item, playbackInfo.playbackState);
    }

    /** prepare: BUFFERING now, READY from the main looper once the media has been looked at. */
    public void s() {
        B();
        if (mediaItem == null || playbackInfo.playbackState != 1) {
            return;
        }
        setPlaybackState(2);
        periodicUpdates.post(this::onPrepared);
    }

    private void onPrepared() {
        a0_2 local = mediaItem.localConfiguration;
        if (local != null && "file".equals(local.uri.getScheme())) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(local.uri.getPath());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (duration != null) {
                    durationMs = Long.parseLong(duration);
                }
                if (width != null && height != null) {
                    f1_2 size = new f1_2(Integer.parseInt(width), Integer.parseInt(height), 1f);
                    listeners.send(25, listener -> listener.b(size));
                }
            } catch (RuntimeException e) {
                // ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED: the file cannot be read as media.
                fail(new l0("Unreadable media: " + local.uri, e, 3003));
                return;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        if (local != null && ("http".equals(local.uri.getScheme()) || "https".equals(local.uri.getScheme()))) {
            new Thread(() -> open(local.uri.toString()), "stream-open").start();
            return;
        }
        setPlaybackState(3);
    }

    /** Opens a stream's URL off the main thread; READY once it answers 2xx, else a playback error. */
    private void open(String url) {
        l0 error;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            int status = connection.getResponseCode();
            connection.disconnect();
            // ERROR_CODE_IO_BAD_HTTP_STATUS
            error = status / 100 == 2 ? null : new l0("HTTP " + status + ": " + url, null, 2004);
        } catch (IOException e) {
            // ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
            error = new l0("Cannot open " + url, e, 2001);
        }
        l0 result = error;
        periodicUpdates.post(() -> {
            if (result != null) {
                fail(result);
            } else {
                setPlaybackState(3);
            }
        });
    }

    /** A player error: onPlayerErrorChanged, onPlayerError, then IDLE. */
    private void fail(l0 error) {
        listeners.send(10, listener -> listener.k(error));
        listeners.send(10, listener -> listener.D(error));
        setPlaybackState(1);
    }

    /** verifyApplicationThread */
    public void B() {
        verifyThread();
    }

    /** updatePlayWhenReady(reason, playWhenReady); (1, true) is play(). */
    public void y(int reason, boolean playWhenReady) {
        B();
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            listeners.send(5, listener -> listener.s(reason, playWhenReady));
        }
    }

    /** updateAvailableCommands: the stand-in's commands never change, so there is nothing to tell. */
    public void x() {
    }

    @Override
    protected void onPlaybackEnd() {
        if (G == 1) {
            binding.monitor.update();
        } else {
            super.onPlaybackEnd();
        }
    }
}
