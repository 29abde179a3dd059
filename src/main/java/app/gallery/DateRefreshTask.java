/*
 * Holds everything one clock refresh needs, so a Handler can run it again later. run forwards the
 * stored views, formats, settings, handler and Ref to ClockViews.updateClock, which then reposts
 * whatever Runnable the Ref holds.
 */
package app.gallery;

import android.os.Handler;
import android.widget.TextView;

import kotlin.jvm.internal.Ref;

import java.text.SimpleDateFormat;

public final class DateRefreshTask implements Runnable {
   public final TextView primaryView;
   public final SimpleDateFormat primaryFormat;
   /**
    * Despite its name, this value is passed to updateClock as the base text size in pixels.
    */
   public final float width;
   /**
    * Passed to updateClock as the maximum width that the Hijri text is shrunk to fit.
    */
   public final float height;
   public final TextView secondaryView;
   public final SimpleDateFormat secondaryFormat;
   public final RenderParams settings;
   public final TextView calendarView;
   public final Handler handler;
   /**
    * Shared holder whose element is the Runnable that updateClock reposts; it must be set before
    * run is first called.
    */
   public final Ref.ObjectRef drawer;

   public DateRefreshTask(TextView timeView, SimpleDateFormat timeFormat, float width, float height, TextView dateView, SimpleDateFormat dateFormat, RenderParams settings, TextView calendarView, Handler handler, Ref.ObjectRef drawer) {
      this.primaryView = timeView;
      this.primaryFormat = timeFormat;
      this.width = width;
      this.height = height;
      this.secondaryView = dateView;
      this.secondaryFormat = dateFormat;
      this.settings = settings;
      this.calendarView = calendarView;
      this.handler = handler;
      this.drawer = drawer;
   }

   @Override
   public final void run() {
      Handler h = this.handler;
      Ref.ObjectRef r = this.drawer;
      ClockViews.updateClock(this.primaryView, this.primaryFormat, this.width, this.height, this.secondaryView, this.secondaryFormat, this.settings, this.calendarView, h, r);
   }
}
