/*
 * A coroutine body built as a SuspendLambda state machine. invoke makes a fresh copy bound to the
 * given continuation and runs invokeSuspend, which switches on label. In case 0 it starts the
 * decode on the IO dispatcher through ImageLoadTask.decoder and returns if the decode suspends. In
 * case 1 it takes up the decoded value on resume. Both cases end the same way: the bitmap is set
 * if one exists and stopped is still clear, and then target is marked ready.
 */
package app.gallery;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.signage2.Item;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import transition.TransitionState;

/**
 * Loads one slide: decodes file off the main thread and, unless the slideshow was stopped
 * meanwhile, sets it on the view on the scope's main thread. The target is then marked ready, so
 * the first slide starts the waiting transition.
 */
public final class FileImageLoader extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public int label;
    /**
     * The stop flag is shared with the code that stops the slideshow. It is read only after the
     * decode, so a stop that happens during decoding discards the bitmap.
     */
    public final Ref.BooleanRef stopped;
    public final ImageView view;
    public final TransitionState target;
    public final File file;
    public final RenderParams params;
    public final Item item;

    public FileImageLoader(Ref.BooleanRef stopped, ImageView view, TransitionState target, File file, RenderParams params, Item item, Continuation continuation) {
        super(2, continuation);
        this.stopped = stopped;
        this.view = view;
        this.target = target;
        this.file = file;
        this.params = params;
        this.item = item;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> completion) {
        return new FileImageLoader(this.stopped, this.view, this.target, this.file, this.params, this.item, completion);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((FileImageLoader) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                // The label is set before the call, so a resume after suspension enters case 1
                // with the decoded value.
                this.label = 1;
                result = BuildersKt.withContext(Dispatchers.getIO(), ImageLoadTask.decoder(this.file, this.params), this);
                if (result == suspended) {
                    return suspended;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // A null result means the file could not be decoded, and the view keeps whatever image it
        // had.
        if (result != null && !this.stopped.element) {
            this.view.setImageBitmap((Bitmap) result);
        }
        // This runs even when no bitmap was set, so neither a bad file nor a stop holds back the
        // waiting transition.
        this.target.markReady();
        return Unit.INSTANCE;
    }
}
