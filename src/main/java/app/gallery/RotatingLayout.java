/*
 * Rotates every child by a quarter-turn angle about its own center. onMeasure gives each child the
 * full size, with width and height swapped for 90 and 270 degrees. onLayout then centers the child
 * and applies the rotation, so the turned child covers the layout exactly.
 */
package app.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

public final class RotatingLayout extends ViewGroup {
    /**
     * This is always 0, 90, 180 or 270: every write goes through setDegrees, which checks the value
     * and relays out.
     */
    private int degrees;

    public RotatingLayout(Context context) {
        super(context);
    }

    public final int getDegrees() {
        return this.degrees;
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View p = getChildAt(i);
            Intrinsics.checkNotNullExpressionValue(p, "getChildAt(...)");
            int nW = p.getMeasuredWidth();
            int nH = p.getMeasuredHeight();
            // Offsets may be negative. At 90 degrees in 1920x1080 the child measures 1080x1920 and
            // lands at left 420, top -420. After turning about its center (540, 960) it spans the
            // full 1920x1080.
            int left = (w - nW) / 2;
            int top = (h - nH) / 2;
            p.layout(left, top, left + nW, top + nH);
            p.setPivotX(((float) nW) / 2);
            p.setPivotY(((float) nH) / 2);
            // Rotation is reapplied on each layout, which setDegrees forces through requestLayout.
            p.setRotation((float) this.degrees);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        // 旋转 90 或 270 度时子视图的宽高互换
        boolean swap = this.degrees == 90 || this.degrees == 270;
        int cw = swap ? h : w;
        int ch = swap ? w : h;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            int widthSpec = MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(ch, MeasureSpec.EXACTLY);
            v.measure(widthSpec, heightSpec);
        }
    }

    public final void setDegrees(int value) {
        Integer[] integerArray = new Integer[]{0, 90, 180, 270};
        Integer boxed = value;
        // 只接受 0/90/180/270，其他值按 0 处理
        if (!kotlin.collections.CollectionsKt.listOf(integerArray).contains(boxed)) {
            value = 0;
        }
        this.degrees = value;
        // Needed because the width and height swap in onMeasure depends on the new angle.
        requestLayout();
    }
}
