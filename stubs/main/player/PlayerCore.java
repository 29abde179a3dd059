// Stand-in for Media3's ExoPlayerImpl under the names TaskDispatcher's inlined release() reads; o.e0_2 is the same
// player under its obfuscated names, with the calls PlaylistController makes. It decodes and draws nothing: it
// keeps the player's state and its video view's callback, tells the listeners on the main looper, and ends a media
// of known duration on time.
package player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import analytics.PlaybackAnalytics;

import common.ListenerBinding;
import common.ListenerRegistry;
import common.PlayerListener;
import common.TaskHandler;

import java.util.HashSet;
import java.util.Set;

public class PlayerCore {
    /** AudioFocusManager: the stand-in plays no sound, so it holds no focus to give up. */
    public static final class FocusManager {
        public void release() {
        }
    }

    /** WakeLockManager / WifiLockManager: whether the player asks to stay awake. */
    public static final class StayAwake {
        public boolean held;

        public void setHeld(boolean held) {
            this.held = held;
        }
    }

    /** BandwidthMeter: the analytics listeners it reports to. */
    public static final class BandwidthMeter {
        public final Set<Object> listeners = new HashSet<>();

        public void removeListener(Object listener) {
            listeners.remove(listener);
        }
    }

    /** The player's callback on its video view: keeps the Surface made from a TextureView while it exists. */
    private final class VideoOutput implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            surface = new Surface(texture);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            if (surface != null) {
                surface.release();
                surface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    }

    public final ListenerRegistry listeners;
    public final InternalPlayer internalPlayer;
    /** playbackInfoUpdateHandler: prepare's result and the clock run on it; release cancels them. */
    public final TaskHandler periodicUpdates;
    public final PlaybackAnalytics analytics;
    public final BandwidthMeter bandwidthMeter = new BandwidthMeter();
    public final FocusManager focusManager = new FocusManager();
    public final StayAwake wakeLock = new StayAwake();
    public final StayAwake wifiLock = new StayAwake();
    public final ListenerBinding binding;
    public PlaybackSessionHelper sessionHelper;
    public PlaybackSnapshot playbackInfo = new PlaybackSnapshot(null, 1);
    public Surface surface;
    public boolean released;
    public boolean playWhenReady;
    /** The video view the player follows (one of the two at a time); nothing is drawn into it. */
    private SurfaceHolder surfaceHolder;
    private TextureView textureView;
    private final VideoOutput videoOutput = new VideoOutput();
    /** The media's duration once prepare has read it; C.TIME_UNSET while unknown. */
    public long durationMs = -9223372036854775807L;

    protected PlayerCore(Context context, ListenerRegistry listeners) {
        Handler handler = new Handler(context.getMainLooper());
        this.listeners = listeners;
        this.internalPlayer = new InternalPlayer(context.getMainLooper());
        this.periodicUpdates = new TaskHandler(handler);
        this.analytics = new PlaybackAnalytics(new TaskHandler(handler));
        bandwidthMeter.listeners.add(analytics);
        PlaybackClock clock = new PlaybackClock(this);
        this.binding = new ListenerBinding(clock, this, new PlayerListener(0, clock));
    }

    public static PlaybackSnapshot withPlaybackState(PlaybackSnapshot snapshot, int state) {
        return snapshot.withPlaybackState(state);
    }

    /** verifyApplicationThread */
    public void verifyThread() {
        if (Thread.currentThread() != listeners.thread) {
            throw new IllegalStateException("Player is accessed on the wrong thread.");
        }
    }

    /** setVideoSurfaceView: follows the view's surface through a callback on its holder. */
    public void setVideoSurfaceView(SurfaceView view) {
        verifyThread();
        releaseSurfaces();
        surfaceHolder = view.getHolder();
        surfaceHolder.addCallback(videoOutput);
    }

    /** setVideoTextureView: follows the view's SurfaceTexture and owns the Surface made from it. */
    public void setVideoTextureView(TextureView view) {
        verifyThread();
        releaseSurfaces();
        textureView = view;
        view.setSurfaceTextureListener(videoOutput);
        if (view.getSurfaceTexture() != null) {
            videoOutput.onSurfaceTextureAvailable(view.getSurfaceTexture(), view.getWidth(), view.getHeight());
        }
    }

    /** removeSurfaceCallbacks: takes the callback or listener off the video view; release() then frees surface. */
    public void releaseSurfaces() {
        if (textureView != null) {
            if (textureView.getSurfaceTextureListener() == videoOutput) {
                textureView.setSurfaceTextureListener(null);
            }
            textureView = null;
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(videoOutput);
            surfaceHolder = null;
        }
    }

    public boolean isPlaying() {
        return !released && playWhenReady && playbackInfo.playbackState == 3;
    }

    /** Moves to Player.STATE_* state and tells the listeners (EVENT_PLAYBACK_STATE_CHANGED). */
    protected void setPlaybackState(int state) {
        if (playbackInfo.playbackState != state) {
            playbackInfo = withPlaybackState(playbackInfo, state);
            listeners.send(4, listener -> listener.x(state));
        }
    }

    /** Called by the clock at the end of the media. */
    protected void onPlaybackEnd() {
        setPlaybackState(4);
    }
}
