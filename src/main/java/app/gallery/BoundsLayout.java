/*
 * Places each child by a Region given as fractions of the layout's own size, with child i taking
 * children.get(i). onMeasure and onLayout both turn that Region into pixel edges through bounds,
 * so the exact measure size and the laid-out box agree. A child with no Region at its index is
 * neither measured nor laid out.
 */
package app.gallery;

import android.content.Context;
import android.view.ViewGroup;

import app.signage2.Region;

import java.util.ArrayList;
import java.util.List;

/*
* BoundsLayout：按 children 中同一位置的 Region（相对坐标）布局各子视图。
* */
public final class BoundsLayout extends ViewGroup { //ViewGroup - the base class for all layout managers

    /**
     * Its order must follow the child order. Entries past getChildCount are unused.
     */
    public final ArrayList children; //ArrayList: Region
    public BoundsLayout(Context context) {
        super(context);
        this.children = new ArrayList();
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        int childCount = this.getChildCount();

        for(int i = 0; i < childCount; ++i) {
            Region region = (Region) kotlin.collections.CollectionsKt.getOrNull(this.children, i);
            if (region != null) {
                List bounds = bounds(region, w, h);
                int cl = ((Number)bounds.get(0)).intValue();
                int ct = ((Number)bounds.get(1)).intValue();
                int cr = ((Number)bounds.get(2)).intValue();
                int cb = ((Number)bounds.get(3)).intValue();
                this.getChildAt(i).layout(cl, ct, cr, cb);
            }
        }

    }


    @Override
    public final void onMeasure(int w_spec, int h_spec) {
        // Takes the spec sizes whatever their mode, so the layout claims all the space it is
        // offered.
        int width = MeasureSpec.getSize(w_spec);
        int height = MeasureSpec.getSize(h_spec);
        this.setMeasuredDimension(width, height);
        int childCount = this.getChildCount();

        for(int i = 0; i < childCount; ++i) {
            Region region = (Region) kotlin.collections.CollectionsKt.getOrNull(this.children, i);
            if (region != null) {
                List bounds = bounds(region, width, height);
                int cl = ((Number)bounds.get(0)).intValue();
                int ct = ((Number)bounds.get(1)).intValue();
                int cr = ((Number)bounds.get(2)).intValue();
                int cb = ((Number)bounds.get(3)).intValue();
                this.getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cr - cl, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cb - ct, MeasureSpec.EXACTLY));
            }
        }

    }

    /**
     * Each edge is rounded, then clamped. Left and top are kept inside the box; right and bottom
     * are kept between the near edge and the far side, so width and height never go negative. On
     * 1000x600, x=0.25 with w=0.5 gives 250..750, and x=0.9 with w=0.3 gives 900..1000, cut down
     * from 1200.
     */
    public static List bounds(Region r, int w, int h) {
        int l = kotlin.math.MathKt.roundToInt((double)r.x * w);
        l = kotlin.ranges.RangesKt.coerceIn(l, 0, w);
        int t = kotlin.math.MathKt.roundToInt((double)r.y * h);
        t = kotlin.ranges.RangesKt.coerceIn(t, 0, h);
        int rt = kotlin.math.MathKt.roundToInt(((double)r.x + r.w) * w);
        rt = kotlin.ranges.RangesKt.coerceIn(rt, l, w);
        int bt = kotlin.math.MathKt.roundToInt(((double)r.y + r.h) * h);
        bt = kotlin.ranges.RangesKt.coerceIn(bt, t, h);
        return kotlin.collections.CollectionsKt.listOf(new Integer[]{l, t, rt, bt});
    }
}
