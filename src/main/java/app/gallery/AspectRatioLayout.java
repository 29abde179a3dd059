/*
 * Fits its first child inside itself by the content aspect held in aspectWidth and aspectHeight,
 * which PlayerListener sets when a size arrives and follows with requestLayout. Until an aspect is
 * known the child fills the whole box. Once it is known, FitUtils.fitScale gives x and y scale
 * factors for the FitMode and the scaled child is centered. Further children are never measured or
 * placed.
 */
package app.gallery;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import app.signage2.FitMode;
import app.signage2.FitRect;
import app.util.FitUtils;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/* 视图容器：根据源视频的宽高比，计算在当前容器内的适配位置和大小，实现缩放与居中。 */
public final class AspectRatioLayout extends FrameLayout {
    /**
     * Fixed at construction and passed to FitUtils.fitScale on every fitted layout; a null value
     * throws in onLayout once an aspect is known.
     */
    public final FitMode fitMode;
    /**
     * Zero means no aspect yet. onLayout tests only aspectWidth, and a zero aspectHeight falls
     * through to the full-size rectangle.
     */
    public int aspectWidth;
    public int aspectHeight;

    public AspectRatioLayout(Context context, FitMode fit) {
        super(context);
        this.fitMode = fit;
        this.aspectWidth = 0;
        this.aspectHeight = 0;
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child == null) {
            return;
        }

        FitRect rect;

        if (this.aspectWidth > 0) {
            int w = aspectWidth;
            int h = aspectHeight;
            int availW = r - l;
            int availH = b - t;
            FitMode fitMode = this.fitMode;

            Intrinsics.checkNotNullParameter(fitMode, "fit");

            if (w > 0 && h > 0) {
                Pair scale = FitUtils.fitScale(w, h, availW, availH, fitMode);
                double scaleX = ((Number) scale.getFirst()).doubleValue();
                double scaleY = ((Number) scale.getSecond()).doubleValue();
                double scaledW = w * scaleX;
                double scaledH = h * scaleY;
                int finalW = kotlin.math.MathKt.roundToInt(scaledW);
                int finalH = kotlin.math.MathKt.roundToInt(scaledH);
                // Centers with integer halves. A 1920x1080 source with both scales 0.5 in a
                // 1000x600 box gives 960x540 at left 20, top 30. A child larger than the box gets
                // negative offsets and overflows evenly.
                rect = new FitRect((availW - finalW) / 2, (availH - finalH) / 2, finalW, finalH);
            } else {
                rect = new FitRect(0, 0, availW, availH);
            }
        } else {
            rect = new FitRect(0, 0, r - l, b - t);
        }

        // Measured EXACTLY to the fitted rectangle so its measured size matches the box passed to
        // layout below.
        int w_spec = MeasureSpec.makeMeasureSpec(rect.width, MeasureSpec.EXACTLY);
        int h_spec = MeasureSpec.makeMeasureSpec(rect.height, MeasureSpec.EXACTLY);
        child.measure(w_spec, h_spec);

        int childL = rect.left;
        int childT = rect.top;
        int childR = childL + rect.width;
        int childB = childT + rect.height;

        child.layout(childL, childT, childR, childB);
    }
}
