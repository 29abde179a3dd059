/*
 * Drives a playlist on screen by choosing the next showable item, building a ContentHolder for it
 * and swapping that holder into the container FrameLayout. advance searches forward from the last
 * chosen index for an item whose media is ready. When none is ready, it retries every 3 seconds
 * through the shared AdvanceTask; otherwise it builds a clock, slideshow, stream, web, image or
 * video holder whose timers and listeners end the slot through one LazyAction. The new holder is
 * placed behind the old one, and a SlideTransition attached to it completes the swap, so current
 * and previous track the two holders that can be on screen together. reportPlayback sends a
 * PlayEvent for the outgoing item just before each new one is built.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.MediaCache;
import kotlin.jvm.functions.Function1;
import transition.TransitionState;
import render.TaskDispatcher;
import app.signage2.FitMode;
import app.signage2.Item;
import app.signage2.Manifest;
import app.signage2.Media;
import app.signage2.PlayEvent;
import app.signage2.Playlist;
import placeholder.EmptyContentHolder;
import tasks.StopRunnable;
import views.ViewContentHolder;

import h.a0_2;
import h.b0_2;
import h.c1_2;
import h.d0_2;
import h.g0_2;
import h.z_2;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.BuildersKt;

import java.time.Instant;
import kotlin.jvm.internal.Ref;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.google.common.collect.ImmutableList;

import k.h0_2;

import o.e0_2;

public final class PlaylistController {
    /**
     * Holder on screen now; previous is the holder it replaced, which SlideTransition sets to null
     * when its transition starts.
     */
    public ContentHolder current;
    public ContentHolder previous;
    /**
     * Checked on entry to advance and again after the holder is built; while true, advance swaps
     * nothing in and SlideTransition does nothing.
     */
    public boolean paused;
    /**
     * Epoch milliseconds at which current was swapped in; reportPlayback measures elapsed time
     * from it, and it starts at 0.
     */
    public long shownAt;
    /**
     * A single instance, so removeCallbacks on entry to advance can cancel a pending 3-second
     * retry.
     */
    public final AdvanceTask advanceTask;
    public final FrameLayout container;
    public final Function1 eventSink;
    public final Handler handler;
    public final Function1 listener;
    public final Playlist playlist;
    public final String playlistId;
    public final RenderParamsSupplier provider;
    /**
     * Playlist index of the item in current, or -1 before anything is shown; nextIndex is the last
     * index chosen, and the search starts one past it, so its initial -1 makes the first search
     * begin at 0.
     */
    public int shownIndex;
    /**
     * ISO-8601 form of shownAt from Instant.toString, sent in each PlayEvent.
     */
    public String shownAtText;
    public int nextIndex;

    public PlaylistController(FrameLayout frameLayout, RenderParamsSupplier renderParamsSupplier, String playlistId, Playlist playlist, Function1 settingsAction, Function1 eventSink) {
        this.container = frameLayout;
        this.provider = renderParamsSupplier;
        this.playlistId = playlistId;
        this.playlist = playlist;
        this.listener = settingsAction;
        this.eventSink = eventSink;
        this.handler = new Handler(Looper.getMainLooper());
        this.shownIndex = -1;
        this.nextIndex = -1;
        this.shownAtText = "";
        this.advanceTask = new AdvanceTask(this, 0);
    }

    public final void advance() {
        if (this.paused || this.playlist.items.isEmpty()) {
            return;
        }
        // Drops any queued retry, so each call leaves at most one advanceTask pending from here.
        this.handler.removeCallbacks(this.advanceTask);
        // Render parameters are fetched anew on each call, so config, cache and size changes apply
        // to the next item built.
        RenderParams renderParams = (RenderParams) this.provider.invoke();
        boolean singleItem = this.playlist.items.size() == 1;
        int size = this.playlist.items.size();
        // Find the first item after the last chosen one that can be shown right now.
        int found = -1;
        // Each item is tried once, with the last chosen one tried last; with 3 items and nextIndex
        // 1, the order is 2, 0, 1.
        for (int step = 1; step <= size; step++) {
            int index = (this.nextIndex + step) % this.playlist.items.size();
            Item candidate = (Item) this.playlist.items.get(index);
            // Clock items need no media, so they always qualify.
            if (kotlin.jvm.internal.Intrinsics.areEqual(candidate.kind, "clock")) {
                found = index;
                break;
            }
            String candidateId = candidate.mediaId;
            // Items with no media id, or whose id is not in the config's media map, are passed
            // over.
            if (candidateId == null) {
                continue;
            }
            Media media = renderParams.config.media.get(candidateId);
            if (media == null) {
                continue;
            }
            boolean ready = false;
            switch (media.kind) {
                case "slides":
                case "image":
                case "video": {
                    // An empty file list leaves ready false, so such media is never chosen.
                    MediaCache cache = renderParams.cache;
                    Media cached = renderParams.config.media.get(candidateId);
                    if (cached != null) {
                        String cachedType = cached.kind;
                        if (kotlin.jvm.internal.Intrinsics.areEqual(cachedType, "web") || kotlin.jvm.internal.Intrinsics.areEqual(cachedType, "stream")) {
                            ready = true;
                        } else if (!cached.files.isEmpty()) {
                            // Ready only once every file of the media is on disk.
                            ready = true;
                            for (Object name : cached.files) {
                                if (!cache.fileFor(candidateId, cached.rev, (String) name).isFile()) {
                                    ready = false;
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
                case "stream": {
                    String url = media.url;
                    if (url != null && !kotlin.text.StringsKt.isBlank(url)) {
                        HashMap map = LoadTimestamps.timestamps;
                        boolean recent;
                        // Access to the shared timestamps map is done under the map's own lock, as
                        // with the later containsKey check.
                        synchronized (map) {
                            Long stamp = (Long) map.get(candidateId);
                            // A missing stamp counts as 0, so a stream that was never stamped is
                            // ready; a stamp 10000 ms old falls inside the 30000 ms window, so
                            // that stream is passed over this round.
                            recent = (stamp != null ? stamp.longValue() : 0L) > System.currentTimeMillis() - 30000;
                        }
                        // A stream stamped within the last 30 seconds is skipped.
                        ready = !recent;
                    }
                    break;
                }
                case "web": {
                    String url = media.url;
                    // A web item is ready whenever its URL is non-blank; it needs no cached files.
                    ready = url != null && !kotlin.text.StringsKt.isBlank(url);
                    break;
                }
                // Any other media kind is never ready.
                default:
                    break;
            }
            if (ready) {
                found = index;
                break;
            }
        }
        // Nothing is showable: try again in 3000 ms without changing nextIndex, so the next search
        // starts from the same place.
        if (found < 0) {
            this.handler.postDelayed(this.advanceTask, 3000L);
            return;
        }
        this.nextIndex = found;
        Item item = (Item) this.playlist.items.get(found);
        // Applies only to a one-item playlist whose item is already on screen; images, slides and
        // clocks fail the type test and are rebuilt on every pass.
        if (singleItem && this.current != null && this.shownIndex == this.nextIndex) {
            // A lone playing video, stream or web page keeps running instead of being rebuilt. A
            // stream that failed still has its error time kept, and is rebuilt after its back-off.
            Collection collection = kotlin.collections.SetsKt.setOf(new String[]{"video", "stream", "web"});
            Media shownMedia = renderParams.config.media.get(item.mediaId);
            boolean failed;
            synchronized (LoadTimestamps.timestamps) { failed = LoadTimestamps.timestamps.containsKey(item.mediaId); }
            if (collection.contains(shownMedia != null ? shownMedia.kind : null) && !failed) {
                return;
            }
        }
        // Runs before the swap, so the event covers the outgoing item's full time on screen.
        reportPlayback();
        Ref.BooleanRef finished = new Ref.BooleanRef();
        // This one LazyAction, with its own finished flag, is handed to every timer and listener
        // built below, so every route that ends this slot goes through the same object.
        LazyAction lazyAction = new LazyAction(finished, this, 0);
        Context context = renderParams.context;
        Manifest config = renderParams.config;
        FitMode fitMode = item.fit;
        int durationS = item.durationS;
        String mediaId = item.mediaId;
        // Receives the holder for whichever kind is built; it stays null only for an unknown or
        // missing media kind.
        ContentHolder slideshowTask = null;
        if (kotlin.jvm.internal.Intrinsics.areEqual(item.kind, "clock")) {
            TimeZone timeZone = TimeZone.getTimeZone(config.timezone);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            TextView timeView = ClockViews.createTextView(context, layout, true);
            TextView dateView = ClockViews.createTextView(context, layout, false);
            TextView labelView = ClockViews.createTextView(context, layout, false);
            float heightPart = renderParams.height * 0.34f;
            float width = renderParams.width;
            // The font size is the smaller of 34% of the height and 24% of the width; for
            // 1920x1080 that is min(367.2, 460.8) = 367.2, with maxWidth 1728.
            float textSize = Math.min(heightPart, 0.24f * width);
            float maxWidth = width * 0.9f;
            // Under an Arabic default language, dates use the ar-SA locale with Latin digits;
            // every other language uses the UK locale.
            Locale locale = kotlin.jvm.internal.Intrinsics.areEqual(Locale.getDefault().getLanguage(), "ar")
                    ? Locale.forLanguageTag("ar-SA-u-nu-latn") : Locale.UK;
            // The time is always 24-hour, formatted with the US locale and shown in the config's
            // time zone.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
            timeFormat.setTimeZone(timeZone);
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE d MMMM yyyy", locale);
            dateFormat.setTimeZone(timeZone);
            Handler clockHandler = new Handler(Looper.getMainLooper());
            Ref.ObjectRef tickRef = new Ref.ObjectRef();
            DateRefreshTask ticker = new DateRefreshTask(timeView, timeFormat, textSize, maxWidth, dateView, dateFormat, renderParams, labelView, clockHandler, tickRef);
            // tickRef is filled before the first run, so the running ticker and the holder share
            // one runnable reference; the first run fills in the text at once.
            tickRef.element = ticker;
            ticker.run();
            TaskRunnable timeout = new TaskRunnable(lazyAction, 0);
            // The slot lasts durationS seconds, or 10 when durationS is 0 or less, and never less
            // than 1 second; with durationS 0 the timeout fires after 10000 ms.
            clockHandler.postDelayed(timeout, Math.max(1, durationS > 0 ? durationS : 10) * 1000L);
            // The holder keeps the clock's handler, ticker reference and timeout alongside the
            // layout.
            slideshowTask = new ViewContentHolder(layout, clockHandler, tickRef, timeout, 4);
        } else {
            Media media = config.media.get(mediaId);
            String type = media != null ? media.kind : null;
            if (type != null) {
                switch (type) {
                    case "slides": {
                        Media slidesMedia = config.media.get(mediaId);
                        kotlin.jvm.internal.Intrinsics.checkNotNull(slidesMedia);
                        ImageView view = StreamUtils.createImageView(renderParams, item);
                        Handler slideHandler = new Handler(Looper.getMainLooper());
                        Ref.IntRef slideIndex = new Ref.IntRef();
                        // The stopped flag, handler and ticker reference are shared between the
                        // ticker and the holder; the first slide is shown immediately by
                        // ticker.run.
                        Ref.BooleanRef stopped = new Ref.BooleanRef();
                        TransitionState target = new TransitionState(view);
                        Ref.ObjectRef tickRef = new Ref.ObjectRef();
                        SlideshowTask ticker = new SlideshowTask(stopped, slideIndex, slidesMedia, lazyAction, renderParams, item, slideHandler, tickRef, view, target);
                        tickRef.element = ticker;
                        ticker.run();
                        slideshowTask = new TaskDispatcher(view, stopped, slideHandler, tickRef, target, 2);
                        break;
                    }
                    case "stream": {
                        Media streamMedia = config.media.get(mediaId);
                        kotlin.jvm.internal.Intrinsics.checkNotNull(streamMedia);
                        AspectRatioLayout frame = new AspectRatioLayout(context, fitMode);
                        View view;
                        // Draws into a TextureView when renderParams.enabled is set, otherwise
                        // into a SurfaceView; either way it sits inside an AspectRatioLayout that
                        // uses the item's fit mode.
                        if (renderParams.enabled) {
                            view = new TextureView(renderParams.context);
                        } else {
                            view = new SurfaceView(renderParams.context);
                        }
                        frame.addView(view);
                        e0_2 player = StreamUtils.createPlayer(renderParams, view, frame);
                        Handler streamHandler = new Handler(Looper.getMainLooper());
                        Ref.BooleanRef ended = new Ref.BooleanRef();
                        // The same endHandler, with its ended flag and lazyAction, is given to
                        // both the player listener and the optional stop timer.
                        OnceSupplier endHandler = new OnceSupplier(ended, lazyAction, 0);
                        PlayerListener eventListener = new PlayerListener(1, item, endHandler);
                        player.l.a(eventListener);
                        h.v_2 clippingBuilder = new h.v_2();
                        new c1_2();
                        List emptyList = Collections.EMPTY_LIST;
                        ImmutableList noSubtitles = ImmutableList.of();
                        h.y_2 liveBuilder = new h.y_2();
                        b0_2 requestMetadata = b0_2.a;
                        String url = streamMedia.url;
                        // A null URL is parsed as an empty string rather than skipped.
                        Uri uri = Uri.parse(url == null ? "" : url);
                        a0_2 localConfig = uri != null
                                ? new a0_2(uri, "application/x-mpegURL", null, emptyList, noSubtitles,
                                -9223372036854775807L) : null;
                        player.a(new d0_2("", new h.x(clippingBuilder), localConfig, new z_2(liveBuilder), g0_2.C, requestMetadata));
                        player.s();
                        player.B();
                        player.y(1, true);
                        StopRunnable stop;
                        // Only a positive duration posts a stop timer; otherwise the stream runs
                        // until the listener fires endHandler.
                        if (durationS > 0) {
                            stop = new StopRunnable(11, endHandler);
                            streamHandler.postDelayed(stop, durationS * 1000L);
                        } else {
                            stop = null;
                        }
                        slideshowTask = new TaskDispatcher(frame, player, streamHandler, stop);
                        break;
                    }
                    case "web": {
                        Media webMedia = config.media.get(mediaId);
                        kotlin.jvm.internal.Intrinsics.checkNotNull(webMedia);
                        Handler webHandler = new Handler(Looper.getMainLooper());
                        ViewGroup group;
                        // If creating or configuring the WebView throws, an empty FrameLayout
                        // takes its place, and the timeout below still ends the slot.
                        try {
                            WebView view = new WebView(context);
                            group = view;
                            view.getSettings().setJavaScriptEnabled(true);
                            view.getSettings().setDomStorageEnabled(true);
                            view.getSettings().setCacheMode(2);
                            view.getSettings().setAllowFileAccess(false);
                            view.getSettings().setMediaPlaybackRequiresUserGesture(false);
                            view.getSettings().setLoadWithOverviewMode(true);
                            view.getSettings().setUseWideViewPort(true);
                            view.setBackgroundColor(Color.BLACK);
                            view.setWebViewClient(new WebViewClient());
                            view.clearCache(true);
                            String url = webMedia.url;
                            // A null URL loads about:blank.
                            view.loadUrl(url == null ? "about:blank" : url);
                        } catch (Exception e) {
                            group = new FrameLayout(context);
                        }
                        TaskRunnable timeout = new TaskRunnable(lazyAction, 3);
                        // Web pages default to 60 seconds; with durationS 0 the timeout fires
                        // after 60000 ms.
                        webHandler.postDelayed(timeout, Math.max(1, durationS > 0 ? durationS : 60) * 1000L);
                        slideshowTask = new ViewContentHolder(group, webHandler, timeout);
                        break;
                    }
                    case "image": {
                        Media imageMedia = config.media.get(mediaId);
                        kotlin.jvm.internal.Intrinsics.checkNotNull(imageMedia);
                        ImageView view = StreamUtils.createImageView(renderParams, item);
                        Handler imageHandler = new Handler(Looper.getMainLooper());
                        TransitionState target = new TransitionState(view);
                        // The image is loaded in a coroutine on renderParams.scope, and its Job is
                        // handed to the holder together with the timeout.
                        Job job = BuildersKt.launch(renderParams.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ImageLoadTask(view, target, renderParams, item, imageMedia, null));
                        TaskRunnable timeout = new TaskRunnable(lazyAction, 1);
                        int seconds = item.durationS;
                        // A duration of 0 or less falls back to 10 seconds; seconds = 7 gives 7000
                        // ms, and seconds = -1 gives 10000 ms.
                        imageHandler.postDelayed(timeout, Math.max(1, seconds <= 0 ? 10 : seconds) * 1000L);
                        slideshowTask = new TaskDispatcher(view, job, imageHandler, timeout, target, 1);
                        break;
                    }
                    case "video": {
                        Media videoMedia = config.media.get(mediaId);
                        kotlin.jvm.internal.Intrinsics.checkNotNull(videoMedia);
                        AspectRatioLayout frame = new AspectRatioLayout(context, fitMode);
                        View view;
                        if (renderParams.enabled) {
                            view = new TextureView(renderParams.context);
                        } else {
                            view = new SurfaceView(renderParams.context);
                        }
                        frame.addView(view);
                        e0_2 player = StreamUtils.createPlayer(renderParams, view, frame);
                        Handler videoHandler = new Handler(Looper.getMainLooper());
                        Ref.BooleanRef ended = new Ref.BooleanRef();
                        OnceSupplier endHandler = new OnceSupplier(ended, lazyAction, 1);
                        k.y_2 endListener = new k.y_2(2, endHandler);
                        k.p_2 listeners = player.l;
                        listeners.a(endListener);
                        // A lone video loops.
                        int repeatMode;
                        // Repeat mode 1 makes a lone video loop, also past a set duration, after
                        // which it keeps running. Otherwise it plays once and ends through endHandler.
                        if (singleItem) {
                            repeatMode = 1;
                        } else {
                            repeatMode = 0;
                        }
                        player.B();
                        if (player.G != repeatMode) {
                            player.G = repeatMode;
                            h0_2 playerHandler = player.k_3.m;
                            k.g0_2 message = h0_2.c();
                            message.a = playerHandler.a.obtainMessage(11, repeatMode, 0);
                            message.b();
                            listeners.c(8, new o.s_2(repeatMode, 0));
                            player.x();
                            listeners.b();
                        }
                        MediaCache cache = renderParams.cache;
                        kotlin.jvm.internal.Intrinsics.checkNotNull(mediaId);
                        // Only the first file name is played; the readiness check above lets a
                        // video through only when its file list is non-empty and every file exists
                        // in the cache.
                        Uri uri = Uri.fromFile(cache.fileFor(mediaId, videoMedia.rev, (String) videoMedia.files.get(0)));
                        h.v_2 clippingBuilder = new h.v_2();
                        List emptyList = Collections.EMPTY_LIST;
                        ImmutableList noSubtitles = ImmutableList.of();
                        h.y_2 liveBuilder = new h.y_2();
                        b0_2 requestMetadata = b0_2.a;
                        a0_2 localConfig = uri != null
                                ? new a0_2(uri, null, null, emptyList, noSubtitles, -9223372036854775807L) : null;
                        player.a(new d0_2("", new h.x(clippingBuilder), localConfig, new z_2(liveBuilder), g0_2.C, requestMetadata));
                        player.s();
                        player.B();
                        player.y(1, true);
                        StopRunnable stop;
                        // As with streams, a positive duration posts a stop timer that ends the
                        // slot through endHandler.
                        if (durationS > 0) {
                            stop = new StopRunnable(12, endHandler);
                            videoHandler.postDelayed(stop, durationS * 1000L);
                        } else {
                            stop = null;
                        }
                        slideshowTask = new TaskDispatcher(frame, player, videoHandler, stop);
                        break;
                    }
                    default:
                        break;
                }
            }
            if (slideshowTask == null) {
                // Unknown or missing media: show an empty frame and move on.
                EmptyContentHolder placeholder = new EmptyContentHolder();
                placeholder.view = new FrameLayout(renderParams.context);
                ((FrameLayout) placeholder.view).post(new TaskRunnable(lazyAction, 2));
                slideshowTask = placeholder;
            }
        }
        // If paused became true while the holder was being built, the new holder is released and
        // the screen is left as it was.
        if (this.paused) {
            slideshowTask.release();
            return;
        }
        ContentHolder contentHolder = this.current;
        this.current = slideshowTask;
        this.shownIndex = this.nextIndex;
        this.shownAt = System.currentTimeMillis();
        String string = Instant.ofEpochMilli(this.shownAt).toString();
        this.shownAtText = string;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // A holder still sitting in previous was never cleared by its transition, so it is
        // released and its view removed before previous is overwritten.
        ContentHolder stale = this.previous;
        if (stale != null) {
            stale.release();
            this.container.removeView(stale.getView());
        }
        this.previous = contentHolder;
        // With an old holder present, the new view goes in at index 0, behind it, and stays there
        // until the transition brings it to the front; on the first show it is simply added.
        if (contentHolder != null) {
            this.container.addView(slideshowTask.getView(), 0, layoutParams);
        } else {
            this.container.addView(slideshowTask.getView(), layoutParams);
        }
        // Layout direction 1 is right-to-left, which reverses the slide direction.
        slideshowTask.attach(new SlideTransition(this, slideshowTask, contentHolder, item, this.container.getLayoutDirection() == 1));
        Function1 settingsAction = this.listener;
        String title = null;
        String titleId = item.mediaId;
        // The title sent to the listener is the media's name, falling back to the item's kind when
        // the media or its name is missing, or when the item has no media id.
        if (titleId != null) {
            Media titleMedia = renderParams.config.media.get(titleId);
            if (titleMedia != null) {
                title = titleMedia.name;
            }
            if (title == null) {
                title = item.kind;
            }
        } else {
            title = item.kind;
        }
        settingsAction.invoke(title);
    }

    /**
     * Sends a PlayEvent for the item in current, with its media id, the playlist id, the start
     * time text and the elapsed milliseconds.
     */
    public final void reportPlayback() {
        ContentHolder contentHolder;
        Item item;
        String id;
        long elapsed = System.currentTimeMillis() - this.shownAt;
        // Nothing is sent when the item was shown for under 500 ms (for example, shown at 10000
        // and reported at 10400), when nothing is shown, when shownIndex is out of range, when the
        // item has no media id, or when its view is not attached to a window.
        if (elapsed < 500 || (contentHolder = this.current) == null || (item = (Item) kotlin.collections.CollectionsKt.getOrNull(this.playlist.items, this.shownIndex)) == null || (id = item.mediaId) == null || !contentHolder.getView().isAttachedToWindow()) {
            return;
        }
        this.eventSink.invoke(new PlayEvent(id, this.playlistId, this.shownAtText, elapsed));
    }
}
