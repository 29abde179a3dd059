/*
 * Player callback object with two roles picked by kind. Kind 0 carries an AspectRatioLayout and
 * the view showing the video, and its b override stores the reported size as that layout's aspect.
 * Any other kind carries an Item and an OnceSupplier. For those kinds, D logs the error time for
 * the item's mediaId in the shared LoadTimestamps map and then completes. x drops that entry on
 * state 3 and completes on state 4. Every other override has an empty switch and ignores its
 * event.
 */
package app.gallery;

import android.view.SurfaceView;
import android.view.View;

import app.signage2.Item;

import h.b1_2;
import h.d0_2;
import h.f1_2;
import h.g0_2;
import h.i0_2;
import h.l0;
import h.m0_2;
import h.o0_2;
import h.p0_2;
import h.q0_2;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerListener implements p0_2 { //PlayerListener
    public final int kind;
    public final Object request;
    public final Object onComplete;

    public PlayerListener(int kind, Object request, Object onComplete) {
        this.kind = kind;
        this.request = request;
        this.onComplete = onComplete;
    }

    @Override
    public final void A(int first, int second) {
        switch (this.kind) {
        }
    }

    @Override
    public final void C(d0_2 value, int reason) {
        switch (this.kind) {
        }
    }

    @Override
    public final void D(l0 error) {
        switch (this.kind) {
            case 0:
                return;
            default:
                Intrinsics.checkNotNullParameter(error, "error");
                String mediaId = ((Item) this.request).mediaId;
                // Throws if the Item has no mediaId, before the map is touched.
                Intrinsics.checkNotNull(mediaId);
                // The map is one static instance shared by every listener, so each access locks on
                // it.
                HashMap timestamps = LoadTimestamps.timestamps;
                // 记录该媒体出错的时间
                synchronized (timestamps) {
                    timestamps.put(mediaId, System.currentTimeMillis());
                }
                ((OnceSupplier) this.onComplete).invoke();
        }
    }

    @Override
    public final void E(b1_2 value) {
        switch (this.kind) {
        }
    }

    @Override
    public final void F(boolean flag) {
        switch (this.kind) {
        }
    }

    @Override
    public final void a(int value) {
        switch (this.kind) {
        }
    }

    @Override
    public final void b(f1_2 size) {
        switch (this.kind) {
            case 0:
                AspectRatioLayout layout = (AspectRatioLayout) this.request;
                Intrinsics.checkNotNullParameter(size, "s");
                int height = size.b;
                int width = size.a;
                // Sizes with a zero or negative side are skipped, leaving any earlier aspect in
                // place.
                if (width > 0 && height > 0) {
                    // Width is multiplied by size.c and truncated to int, so a=960 with c=2.0
                    // gives aspectWidth 1920. Height is kept as is.
                    layout.aspectWidth = (int) (width * size.c);
                    layout.aspectHeight = height;
                    View view = (View) this.onComplete;
                    // Only a SurfaceView gets a fixed buffer size, and it gets the unscaled a by b
                    // size, not aspectWidth.
                    if (view instanceof SurfaceView) {
                        ((SurfaceView) view).getHolder().setFixedSize(width, height);
                    }

                    // Runs AspectRatioLayout.onLayout again, which recomputes the fitted child
                    // rectangle from the new aspect.
                    layout.requestLayout();
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void c(int value) {
        switch (this.kind) {
        }
    }

    @Override
    public final void d(int value, q0_2 before, q0_2 after) {
        switch (this.kind) {
        }
    }

    @Override
    public final void e(m0_2 value) {
        switch (this.kind) {
        }
    }

    @Override
    public final void f() {
        switch (this.kind) {
        }
    }

    @Override
    public final void g(i0_2 value) {
        switch (this.kind) {
        }
    }

    @Override
    public final void i(o0_2 value) {
        switch (this.kind) {
        }
    }

    @Override
    public final void j(int value) {
        switch (this.kind) {
        }
    }

    @Override
    public final void k(l0 error) {
        switch (this.kind) {
        }
    }

    @Override
    public final void n(boolean flag) {
        switch (this.kind) {
        }
    }

    @Override
    public final void o() {
        switch (this.kind) {
        }
    }

    @Override
    public final void p(boolean flag) {
        switch (this.kind) {
        }
    }

    @Override
    public final void q(List list) {
        switch (this.kind) {
        }
    }

    @Override
    public final void r(int value, boolean flag) {
        switch (this.kind) {
        }
    }

    @Override
    public final void s(int value, boolean flag) {
        switch (this.kind) {
        }
    }

    @Override
    public final void t(float value) {
        switch (this.kind) {
        }
    }

    @Override
    public final void u(g0_2 value) {
        switch (this.kind) {
        }
    }

    @Override
    public final void v(int value) {
        switch (this.kind) {
        }
    }

    @Override
    public final void x(int state) {
        switch (this.kind) {
            case 0:
                break;
            default:
                // state 3 清除该媒体的出错时间，state 4 结束播放
                if (state == 3) {
                    String mediaId = ((Item) this.request).mediaId;
                    Intrinsics.checkNotNull(mediaId);
                    HashMap timestamps = LoadTimestamps.timestamps;
                    synchronized (timestamps) {
                        timestamps.remove(mediaId);
                    }
                }

                // The error path calls the same OnceSupplier, so an error followed by state 4
                // completes only once.
                if (state == 4) {
                    ((OnceSupplier) this.onComplete).invoke();
                }
                break;
        }
    }

    @Override
    public final void z(j.c_2 value) {
        switch (this.kind) {
        }
    }

}
