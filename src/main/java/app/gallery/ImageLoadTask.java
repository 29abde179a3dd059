package app.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.signage2.Item;
import app.signage2.Media;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import transition.TransitionState;

/**
 * Loads an image item: decodes the media's cached file off the main thread, sets it on the view
 * back on the scope's main thread and marks the target ready, which starts the waiting transition.
 * The target is marked ready also when the file cannot be decoded, so the outgoing item still
 * leaves.
 */
public final class ImageLoadTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public int label;
    public final ImageView view;
    public final TransitionState target;
    public final RenderParams params;
    public final Item item;
    public final Media media;

    public ImageLoadTask(ImageView view, TransitionState target, RenderParams params, Item item, Media media, Continuation continuation) {
        super(2, continuation);
        this.view = view;
        this.target = target;
        this.params = params;
        this.item = item;
        this.media = media;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        return new ImageLoadTask(this.view, this.target, this.params, this.item, this.media, completion);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((ImageLoadTask) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (this.label) {
            case 0: {
                ResultKt.throwOnFailure(result);
                RenderParams p = this.params;
                // The readiness check in advance() made sure the first file is on disk.
                File file = p.cache.fileFor(this.item.mediaId, this.media.rev, (String) this.media.files.get(0));
                this.label = 1;
                result = BuildersKt.withContext(Dispatchers.getIO(), decoder(file, p), this);
                if (result == suspended) {
                    return suspended;
                }
                break;
            }
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        if (result != null) {
            this.view.setImageBitmap((Bitmap) result);
        }
        this.target.markReady();
        return Unit.INSTANCE;
    }

    /**
     * The block that decodes file, halving its size while it stays at least the container's size on
     * both sides: a 3840x2160 file for a 1920x1080 container decodes at 1920x1080. The block gives
     * null when the file cannot be decoded.
     */
    public static Function2<CoroutineScope, Continuation<? super Bitmap>, Object> decoder(File file, RenderParams p) {
        return (scope, continuation) -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int sample = 1;
            while (p.width > 0 && p.height > 0 && options.outWidth / (sample * 2) >= p.width && options.outHeight / (sample * 2) >= p.height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(file.getPath(), options);
        };
    }
}
