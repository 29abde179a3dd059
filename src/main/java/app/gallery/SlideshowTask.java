/*
 * Shows one file of a Media per run in a shared ImageView and schedules the next run. Each run
 * first checks the cancel flag, and finishes through the LazyAction once the index passes the last
 * file. Otherwise it resolves the file through MediaCache, starts a FileImageLoader coroutine for
 * it, and posts the Runnable held in retryHolder after the item's duration.
 */
package app.gallery;

import android.os.Handler;
import android.widget.ImageView;

import app.net.MediaCache;
import app.signage2.Item;
import app.signage2.Media;

import java.io.File;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/* Slideshow Task */
public final class SlideshowTask implements Runnable {
    /**
     * Cancel flag, shared with each FileImageLoader launched here.
     */
    public final Ref.BooleanRef state;
    /**
     * Index of the next file in source.files.
     */
    public final Ref.IntRef counter;
    public final Media source;
    public final LazyAction finisher;
    public final RenderParams renderer;
    public final Item request;
    public final Handler handler;
    public final Ref.ObjectRef retryHolder;
    public final ImageView imageView;
    public final transition.TransitionState loadCallback;

    public SlideshowTask(Ref.BooleanRef state, Ref.IntRef counter, Media items,
            LazyAction complete, RenderParams renderer,
            Item request, Handler handler,
            Ref.ObjectRef retryHolder, ImageView imageView,
            transition.TransitionState loadCallback) {
        this.state = state;
        this.counter = counter;
        this.source = items;
        this.finisher = complete;
        this.renderer = renderer;
        this.request = request;
        this.handler = handler;
        this.retryHolder = retryHolder;
        this.imageView = imageView;
        this.loadCallback = loadCallback;
    }

    @Override
    public final void run() {
        // 直接用字段，不用外层变量
        List<String> files = this.source.files;

        // With an empty file list and the counter at 0, the finisher runs on the first call.
        if (this.state.element) {
            // 已取消，直接返回不再继续处理
            return;
        } else if (this.counter.element >= files.size()) {
            // 所有文件都已显示
            this.finisher.invoke();
            return;
        }

        RenderParams p = this.renderer;
        MediaCache cache = p.cache; // 本地缓存管理器
        // 根据条目生成一个本地文件 File
        Item request = this.request;
        String mediaId = request.mediaId;
        Intrinsics.checkNotNull(mediaId);
        File file;
        // 本地路径生成代码
        file = cache.fileFor(mediaId, this.source.rev, files.get(this.counter.element));
        // Advanced before the load starts, so the next run moves on even if this image fails to
        // load.
        counter.element++; // IntRef++，是个Int的包装类，实现对应序号累加

        // 启动加载并显示该文件的任务
        kotlinx.coroutines.BuildersKt.launch(p.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new FileImageLoader(this.state, this.imageView, this.loadCallback, file, p, request, null));

        Object l = this.retryHolder.element;

        // show 是 lateinit，未赋值时抛出异常
        if (l == null) {
            Intrinsics.throwUninitializedPropertyAccessException("show");
        }
        Runnable show = (Runnable) l;

        // 设置图片显示时间
        int duration = request.durationS;
        // Durations of zero or less fall back to 10 seconds; a duration of 5 gives a 5000 ms
        // delay.
        if (duration <= 0) {
            duration = 10;
        }
        long ms = Math.max(1, duration) * 1000L;
        handler.postDelayed(show, ms);
    }
}
