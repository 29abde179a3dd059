/*
 * Creates text, label and image-frame views for the root FrameLayout. createImageFrame defers a
 * DeferredAttach until the new frame is laid out. DeferredAttach then builds a PlaylistController
 * fed by RenderParamsSupplier, records it in activeViews and advances it. clear walks those
 * controllers, stopping and releasing their content, then empties the list and the root and paints
 * the root black.
 */
package app.gallery;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import app.net.MediaCache;
import app.signage2.Manifest;
import app.signage2.Playlist;
import app.ui.LabelTask;

import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds the views shown in the root layout and keeps track of the playlist controllers attached to it.
 */
public final class ScreenBuilder {
    public final FrameLayout root;
    public final MediaCache cache;
    public final CoroutineScope scope;
    public final Function0 primarySource;
    public final Function0 secondarySource;
    public final Function1 layoutSpec;
    public final Function1 listener;
    /**
     * Filled by DeferredAttach and emptied in clear. Holds PlaylistController instances.
     */
    public final ArrayList activeViews;


    public ScreenBuilder(FrameLayout root, MediaCache cache, CoroutineScope scope, Function0<? extends Manifest> primary,
                         Function0<Boolean> secondary, Function1<? super String, kotlin.Unit> layoutSpec, Function1<? super app.signage2.PlayEvent, kotlin.Unit> listener){
        Intrinsics.checkNotNullParameter(root, "root");
        Intrinsics.checkNotNullParameter(cache, "cache");
        Intrinsics.checkNotNullParameter(scope, "scope");

        this.root = root; // root view
        this.cache = cache; // MediaCache
        this.scope = scope;
        this.primarySource = primary; // the current Manifest
        this.secondarySource = secondary; // use a TextureView
        this.layoutSpec = layoutSpec;
        this.listener = listener;
        this.activeViews = new ArrayList();
    }

    public final LinearLayout createLabeledLayout(String title, String message) {
        View container = this.root; // FrameLayout
        LinearLayout wrapper = new LinearLayout(container.getContext());
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setGravity(Gravity.CENTER);

        // 对象构建
        LabelTask labelTask = new LabelTask(this, wrapper, message, title, 2);

        // Three cases. With a real size, the label is built at once. With a layout pending, it
        // waits for a layout change through LayoutWaiter. If already laid out but zero-sized, it
        // is posted to the root's queue. The wrapper is returned in every case, before LabelTask
        // runs in the latter two.
        if (container.getWidth() > 0 && container.getHeight() > 0) {
            labelTask.run();
        } else if (!container.isLaidOut() || container.isLayoutRequested()) {
            container.addOnLayoutChangeListener(new LayoutWaiter(this, labelTask));
        } else {
            container.post(labelTask);
        }

        return wrapper;
    }

    public final void clear() {
        ArrayList views = this.activeViews;
        int size = views.size();
        int i = 0;

        while (i < size) {
            Object element = views.get(i);
            i++;
            PlaylistController controller = (PlaylistController) element;
            // Playback is reported before any of the controller's content is released.
            controller.reportPlayback();

            ViewGroup container = controller.container;

            ContentHolder prev = controller.previous;

            if(prev != null){
                prev.release();
                container.removeView(prev.getView());
            }

            controller.previous = null;
            // The paused flag is set and any queued advanceTask is removed from the handler before
            // the current content is released.
            controller.paused = true;
            controller.handler.removeCallbacks(controller.advanceTask);

            ContentHolder h = controller.current;

            if(h != null){
                h.release();
            }

            ContentHolder current = controller.current;

            if(current != null){
                View view = current.getView();

                // A current holder whose view is null is still released, but nothing is removed.
                if(view != null){
                    container.removeView(view);
                }
            }

            controller.current = null;

        }
        this.activeViews.clear();
        FrameLayout root = this.root;
        // Removes every child of the root, including views not tied to a controller.
        root.removeAllViews();
        root.setBackgroundColor(Color.BLACK);
    }

    public final TextView createTextView(String message, float textSize, boolean bold) {
        TextView textView = new TextView(this.root.getContext());
        textView.setText(message);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        // Size is in raw pixels, not scaled by density or font settings.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, bold ? Typeface.BOLD : Typeface.NORMAL);
        textView.setTypeface(typeface);
        return textView;
    }

    public final FrameLayout createImageFrame(String key) {
        FrameLayout frame = new FrameLayout(this.root.getContext());
        frame.setClipChildren(true);
        Manifest config = (Manifest) this.primarySource.invoke();
        // With no manifest, no key, or no playlist under that key, the frame comes back empty and
        // no controller is made.
        if(config != null && key != null){
            Playlist item = config.playlists.get(key);
            if(item != null){
                // A frame built just above has not been laid out, so the ImageFrameWaiter listener
                // branch is the one taken here. DeferredAttach later quits if the frame has no
                // parent by the time it runs.
                if(!frame.isLaidOut() || frame.isLayoutRequested()){
                    frame.addOnLayoutChangeListener(new ImageFrameWaiter(frame, key, item, this));
                } else {
                    frame.post(new DeferredAttach(frame, key, item, this));
                }
            }
        }
        return frame;
    }

}
