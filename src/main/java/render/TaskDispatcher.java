/*
 * One class serves several roles, chosen by kind, and the same five fields hold different objects
 * for each role. Kind 0 is built from a tree of cue nodes and serves timed subtitle cues. Its
 * constructor flattens the tree's event times into a sorted array, which getCount, indexOfTime and
 * getTimeUs read, while getCues rebuilds the cues for one time from the tree and the style, region
 * and image maps. Kinds 1 and 2 wrap an ImageView, and kind 3 wraps an AspectRatioLayout and a
 * PlayerCore. For those kinds, attach runs or parks a slide transition on a TransitionState, and
 * release cancels queued work; for kind 3 it also tears the player down.
 */
package render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.Pair;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import actions.IndexedTask;

import analytics.PlaybackAnalytics;

import caption.Caption;
import caption.CaptionBuilder;

import common.FlagsInvoker;
import common.ListenerBinding;
import common.ListenerEntry;
import common.ListenerRegistry;
import common.Logger;
import common.PlayerListener;
import common.PlayerUtil;
import common.TaskHandler;
import common.WaitCondition;

import app.gallery.AspectRatioLayout;
import app.gallery.ContentHolder;
import app.gallery.SlideTransition;
import app.gallery.StreamUtils;
import app.gallery.TaskRunnable;

import java.util.Collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlinx.coroutines.Job;

import library.LibraryInfo;

import player.InternalPlayer;
import player.PlaybackSessionHelper;
import player.PlaybackSnapshot;
import player.PlayerCore;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import signage.ListenerEvent;

import transition.TransitionState;
import transition.TransitionTarget;

public final class TaskDispatcher implements TransitionTarget, ContentHolder {
    // Selects which role this instance plays; every method branches on it
    public final int kind;

    /**
     * Holds the sorted event times for kind 0, a Job for kind 1, a BooleanRef flag for kind 2, and
     * the PlayerCore for kind 3.
     */
    public final Object data;
    /**
     * Holds a Handler for kinds 1 to 3, but for kind 0 the read-only style map.
     */
    public final Object handler;
    /**
     * Holds the view that getView returns, or the root CueNode for kind 0.
     */
    public final Object source;
    /**
     * Holds a TransitionState for the view kinds, or the map from image id to Base64 text for kind
     * 0.
     */
    public final Object state;
    /**
     * Holds what release removes from the handler: a TaskRunnable for kind 1, an ObjectRef holding
     * a Runnable for kind 2, or an optional Runnable for kind 3. For kind 0 it holds the region
     * map.
     */
    public final Object task;

    /**
     * Used for the ImageView kinds. Arguments are stored as given, so the caller must pass the
     * types that attach, release and getView cast them to for the chosen kind.
     */
    public TaskDispatcher(ImageView view, Object data, Handler handler, Object task, TransitionState state, int kind) {
        this.kind = kind;
        this.data = data;
        this.handler = handler;
        this.task = task;
        this.state = state;
        this.source = view;
    }

    /**
     * Kind 3 builds its own TransitionState over the layout and registers a PlayerListener
     * wrapping that state on the player's listeners before storing it.
     */
    public TaskDispatcher(AspectRatioLayout aspectRatioLayout, PlayerCore player, Handler handler, Runnable runnable) {
        this.kind = 3;
        this.source = aspectRatioLayout;
        this.data = player;
        this.handler = handler;
        this.task = runnable;
        TransitionState transitionState = new TransitionState(aspectRatioLayout);
        PlayerListener playerListener = new PlayerListener(1, transitionState);
        player.listeners.add(playerListener);
        this.state = transitionState;
    }

    /**
     * Kind 0 wraps the styles in a read-only view but stores the regions and images maps as given.
     */
    public TaskDispatcher(CueNode root, HashMap styles, HashMap regions, HashMap images) {
        this.kind = 0;
        this.source = root;
        this.task = regions;
        this.state = images;
        this.handler = Collections.unmodifiableMap(styles);
        // The TreeSet sorts the event times and drops duplicates, so the array is strictly
        // ascending; for example, times 5, 0, 5, 2 become [0, 2, 5]. indexOfTime searches this
        // order.
        TreeSet treeSet = new TreeSet();
        root.collectEventTimes(treeSet, false);
        long[] times = new long[treeSet.size()];
        Iterator iterator = treeSet.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            times[index] = ((Long) iterator.next()).longValue();
            index++;
        }
        this.data = times;
    }

    @Override // transition.TransitionTarget
    public final void attach(SlideTransition slideTransition) {
        switch (this.kind) {
            case 1: {
                TransitionState transitionState = (TransitionState) this.state;
                if (transitionState.ready) {
                    slideTransition.invoke();
                    return;
                } else {
                    transitionState.pending = slideTransition;
                    return;
                }
            }
            case 2: {
                TransitionState transitionState = (TransitionState) this.state;
                if (transitionState.ready) {
                    slideTransition.invoke();
                    return;
                } else {
                    transitionState.pending = slideTransition;
                    return;
                }
            }
            default: {
                TransitionState transitionState = (TransitionState) this.state;
                if (transitionState.ready) {
                    slideTransition.invoke();
                    return;
                } else {
                    transitionState.pending = slideTransition;
                    return;
                }
            }
        }
    }

    @Override // app.gallery.ContentHolder
    public final void release() {
        switch (this.kind) {
            // Cancels the Job and removes the pending TaskRunnable from the handler queue.
            case 1:
                ((Job) this.data).cancel(null);
                ((Handler) this.handler).removeCallbacks((TaskRunnable) this.task);
                return;
            // Sets the shared flag first, then removes the Runnable held in the "show" holder. An
            // empty holder throws an uninitialized-property error instead of returning.
            case 2: {
                ((BooleanRef) this.data).element = true;
                Handler handler = (Handler) this.handler;
                ObjectRef holder = (ObjectRef) this.task;
                Object show = holder.element;
                if (show != null) {
                    handler.removeCallbacks((Runnable) show);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("show");
                    throw null;
                }
            }
            // Kind 3 releases the player in this order: drop queued work, log, free focus and
            // locks, unhook the listener binding, ask the playback thread to stop, report a
            // timeout, reset the playback snapshot, then free surfaces.
            default: {
                Runnable runnable = (Runnable) this.task;
                // Unlike the view kinds, the runnable here may be null and is then skipped.
                if (runnable != null) {
                    ((Handler) this.handler).removeCallbacks(runnable);
                }
                PlayerCore player = (PlayerCore) this.data;
                StringBuilder builder = new StringBuilder("Release ")
                        .append(Integer.toHexString(System.identityHashCode(player)))
                        .append(" [AndroidXMedia3/1.11.1] [").append(PlayerUtil.deviceInfo).append("] [");
                HashSet hashSet = LibraryInfo.modules;
                String modules;
                // The module text is read under the LibraryInfo class lock.
                synchronized (LibraryInfo.class) {
                    modules = LibraryInfo.modulesText;
                }
                Logger.info("ExoPlayerImpl", builder.append(modules).append("]").toString());
                player.verifyThread();
                player.focusManager.release();
                player.wakeLock.setHeld(false);
                player.wifiLock.setHeld(false);
                PlaybackSessionHelper sessionHelper = player.sessionHelper;
                // The session is unregistered only on API level 34 (UPSIDE_DOWN_CAKE) or later.
                if (sessionHelper != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    PlaybackSessionHelper.unregister(sessionHelper);
                }
                ListenerBinding binding = player.binding;
                binding.monitor.stop();
                PlayerCore boundPlayer = binding.player;
                PlayerListener listener = binding.listener;
                boundPlayer.verifyThread();
                ListenerRegistry registry = boundPlayer.listeners;
                // getClass on a null listener throws NullPointerException before the registry is
                // touched.
                listener.getClass();
                // When the registry enforces a thread, the caller must be on that thread or
                // checkState fails.
                if (registry.checkThread) {
                    StreamUtils.checkState(Thread.currentThread() == registry.thread);
                }
                CopyOnWriteArraySet entries = registry.entries;
                // entries is a CopyOnWriteArraySet, so removing during the loop is allowed and the
                // iterator keeps its snapshot. Each matching entry is marked released and, if it
                // has pending flags and an invoker exists, those flags are delivered once before
                // the entry is removed.
                Iterator entryIterator = entries.iterator();
                while (entryIterator.hasNext()) {
                    ListenerEntry entry = (ListenerEntry) entryIterator.next();
                    if (entry.listener.equals(listener)) {
                        FlagsInvoker invoker = registry.invoker;
                        entry.released = true;
                        if (invoker != null && entry.pending) {
                            entry.pending = false;
                            invoker.invoke(entry.listener, entry.flags.build());
                        }
                        entries.remove(entry);
                    }
                }
                InternalPlayer internalPlayer = player.internalPlayer;
                boolean releasedInTime = true;
                // A release request is sent only if none was sent before and the playback thread
                // is still alive; otherwise releasedInTime stays true. Message 7 carries a
                // WaitCondition, and the result of await, bounded by releaseTimeoutMs, becomes
                // releasedInTime.
                if (!internalPlayer.released && internalPlayer.playbackLooper.getThread().isAlive()) {
                    internalPlayer.released = true;
                    WaitCondition condition = new WaitCondition(internalPlayer.clock);
                    internalPlayer.handler.obtainMessage(7, condition).sendToTarget();
                    releasedInTime = condition.await(internalPlayer.releaseTimeoutMs);
                }
                // A timed-out release sends event 10 with a ListenerEvent of code 13. It goes out
                // before the listeners are released on the next line, so it still reaches them.
                if (!releasedInTime) {
                    player.listeners.send(10, new ListenerEvent(13));
                }
                player.listeners.release();
                player.periodicUpdates.cancel();
                player.bandwidthMeter.removeListener(player.analytics);
                PlaybackSnapshot snapshot = player.playbackInfo;
                // A stale snapshot is refreshed first, so the reset below starts from current
                // values.
                if (snapshot.stale) {
                    player.playbackInfo = snapshot.refresh();
                }
                // The snapshot moves to state 1, and the loading period is set back to the playing
                // period. The buffered position then collapses to the current position, with zero
                // total buffered.
                PlaybackSnapshot idle = PlayerCore.withPlaybackState(player.playbackInfo, 1);
                player.playbackInfo = idle;
                PlaybackSnapshot reset = idle.withLoadingPeriod(idle.periodId);
                player.playbackInfo = reset;
                reset.bufferedPositionUs = reset.positionUs;
                player.playbackInfo.totalBufferedUs = 0L;
                PlaybackAnalytics analytics = player.analytics;
                TaskHandler analyticsHandler = analytics.handler;
                analyticsHandler.getClass();
                // The analytics teardown is posted to the analytics handler instead of running on
                // this thread.
                analyticsHandler.post(new IndexedTask(13, analytics));
                player.releaseSurfaces();
                Surface surface = player.surface;
                // The player's own surface is released after releaseSurfaces and cleared so it is
                // not used again.
                if (surface != null) {
                    surface.release();
                    player.surface = null;
                }
                // released is set before the timeline check, so a failing check still leaves the
                // player marked released.
                player.released = true;
                // For a non-empty timeline, the current period uid must be found in it; otherwise
                // the check fails with a message that names the uid, the timeline class and the
                // period count. The message is formatted even when the check passes.
                if (!player.playbackInfo.timeline.isEmpty()) {
                    PlaybackSnapshot current = player.playbackInfo;
                    boolean found = current.timeline.indexOfPeriod(current.periodId.periodUid) != -1;
                    Locale locale = Locale.US;
                    PlaybackSnapshot latest = player.playbackInfo;
                    StreamUtils.checkStateWithMessage(String.format(locale, "periodUid %s not found in timeline %s with size %d", latest.periodId.periodUid,
                            latest.timeline.getClass().getName(), Integer.valueOf(player.playbackInfo.timeline.periodCount())), found);
                }
                return;
            }
        }
    }

    @Override
    public final int getCount() {
        // Counts distinct event times, since the constructor removed duplicates.
        return ((long[]) this.data).length;
    }

    @Override
    public final List getCues(long timeUs) {
        CueNode root = (CueNode) this.source;
        Map styles = (Map) this.handler;
        HashMap regions = (HashMap) this.task;
        HashMap images = (HashMap) this.state;
        ArrayList imageRefs = new ArrayList();
        root.collectImages(timeUs, root.regionId, imageRefs);
        TreeMap textsByRegion = new TreeMap();
        root.collectText(timeUs, false, root.regionId, textsByRegion);
        root.applyStyles(timeUs, styles, regions, root.regionId, textsByRegion);
        ArrayList cues = new ArrayList();
        // Each image pair is (region id, image id). A reference whose image id has no data is
        // skipped, but a missing region throws at getClass.
        int size = imageRefs.size();
        for (int index = 0; index < size; index++) {
            Pair pair = (Pair) imageRefs.get(index);
            String encoded = (String) images.get(pair.second);
            if (encoded == null) {
                continue;
            }
            byte[] imageBytes = Base64.decode(encoded, Base64.DEFAULT);
            // decodeByteArray returns null for bytes it cannot decode, and that null becomes the
            // cue's bitmap.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            CueRegion region = (CueRegion) regions.get(pair.first);
            region.getClass();
            float position = region.position;
            float line = region.line;
            int lineAnchor = region.lineAnchor;
            float width = region.width;
            float height = region.height;
            int verticalType = region.verticalType;
            // Bitmap cues take their width and height from the region, while text cues below take
            // size and text size instead.
            cues.add(new Caption(null, null, null, bitmap, line, 0, lineAnchor, position, 0, Integer.MIN_VALUE, -Float.MAX_VALUE, width, height,
                    false, Color.BLACK, verticalType, 0.0F, 0));
        }
        // Iterating the TreeMap gives the text cues in sorted region-id order.
        for (Map.Entry entry : (Set<Map.Entry>) textsByRegion.entrySet()) {
            CueRegion region = (CueRegion) regions.get(entry.getKey());
            region.getClass();
            CaptionBuilder captionBuilder = (CaptionBuilder) entry.getValue();
            CharSequence text = captionBuilder.text;
            text.getClass();
            // The caption text must be a SpannableStringBuilder and is edited in place.
            SpannableStringBuilder builder = (SpannableStringBuilder) text;
            // Drop the text covered by deleted spans, then tidy spaces around line breaks
            for (DeletedSpan span : builder.getSpans(0, builder.length(), DeletedSpan.class)) {
                builder.replace(builder.getSpanStart(span), builder.getSpanEnd(span), "");
            }
            // Collapses each run of spaces to one. At a space it counts the spaces that follow and
            // deletes that many, so "a   b" becomes "a b".
            for (int i = 0; i < builder.length(); i++) {
                if (builder.charAt(i) == ' ') {
                    int end;
                    int start = end = i + 1;
                    for (; end < builder.length() && builder.charAt(end) == ' '; end++) {}
                    int extra = end - start;
                    if (extra > 0) {
                        builder.delete(i, extra + i);
                    }
                }
            }
            // After collapsing, at most one leading space remains, and it is removed.
            if (builder.length() > 0 && builder.charAt(0) == ' ') {
                builder.delete(0, 1);
            }
            // Removes the space after each newline, so "a\n b" becomes "a\nb". Runs are already
            // one space long, so one delete is enough.
            for (int i = 0; i < builder.length() - 1; i++) {
                if (builder.charAt(i) == '\n') {
                    int next = i + 1;
                    if (builder.charAt(next) == ' ') {
                        builder.delete(next, i + 2);
                    }
                }
            }
            // At most one trailing space remains, and it is removed.
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ' ') {
                builder.delete(builder.length() - 1, builder.length());
            }
            // Removes the space before each newline, so "a \nb" becomes "a\nb".
            for (int i = 0; i < builder.length() - 1; i++) {
                if (builder.charAt(i) == ' ') {
                    int next = i + 1;
                    if (builder.charAt(next) == '\n') {
                        builder.delete(i, next);
                    }
                }
            }
            // Drops one trailing newline so the last line does not end in an empty line.
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n') {
                builder.delete(builder.length() - 1, builder.length());
            }
            // Copies the region layout into the builder; the region width becomes the cue size.
            float line = region.line;
            int lineType = region.lineType;
            captionBuilder.line = line;
            captionBuilder.lineType = lineType;
            captionBuilder.lineAnchor = region.lineAnchor;
            captionBuilder.position = region.position;
            captionBuilder.size = region.width;
            float textSize = region.textSize;
            int textSizeType = region.textSizeType;
            captionBuilder.textSize = textSize;
            captionBuilder.textSizeType = textSizeType;
            captionBuilder.verticalType = region.verticalType;
            cues.add(captionBuilder.build());
        }
        return cues;
    }

    @Override
    public final int indexOfTime(long timeUs) {
        long[] times = (long[]) this.data;
        // A searchCeil result equal to the array length means no event time fits, and that is
        // reported as -1.
        int index = PlayerUtil.searchCeil(times, timeUs, false);
        if (index < times.length) {
            return index;
        }
        return -1;
    }

    @Override
    public final long getTimeUs(int index) {
        // The index is not checked; it must lie in 0 to getCount() - 1, or the array access
        // throws.
        return ((long[]) this.data)[index];
    }

    @Override // app.gallery.ContentHolder
    public final View getView() {
        switch (this.kind) {
            case 1:
                return (ImageView) this.source;
            case 2:
                return (ImageView) this.source;
            default:
                return (AspectRatioLayout) this.source;
        }
    }
}
