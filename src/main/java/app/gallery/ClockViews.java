/*
 * Drives a clock display that refreshes once per second. updateClock writes the current time and
 * date into two views through StreamUtils.setClockText. It then fills a third view with an Umm
 * al-Qura (Hijri) date sized to fit the width, and reposts the Runnable held in the shared Ref so
 * the cycle repeats. createTextView builds the centered single-line views used for this display
 * and attaches each one to a parent layout.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.icu.text.DateFormat;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class ClockViews {
   /**
    * Both formats read the same Date, so the time and date texts cannot fall on different seconds.
    * The date text is 0.26 of textSize, so 100px gives 26px. loop must already hold a Runnable, or
    * the method throws after the views are updated.
    */
   public static void updateClock(TextView timeView, SimpleDateFormat timeFormat, float textSize, float maxWidth, TextView dateView, SimpleDateFormat dateFormat, RenderParams r, TextView calendarView, Handler h, Ref.ObjectRef loop) {
      Date now = new Date();
      String text = timeFormat.format(now);
      Intrinsics.checkNotNullExpressionValue(text, "format(...)");
      StreamUtils.setClockText(timeView, text, textSize, maxWidth);
      text = dateFormat.format(now);
      Intrinsics.checkNotNullExpressionValue(text, "format(...)");
      StreamUtils.setClockText(dateView, text, textSize * 0.26F, maxWidth);
      String zoneId = r.config.timezone;
      // Umm al-Qura (Hijri) date, only available through android.icu from API 24
      String hijriDate;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         String localeId;
         try {
            localeId = Locale.getDefault().getLanguage();
            // Arabic-language devices get the Saudi Arabic locale with Latin digits; any other
            // language gets English month names.
            if (Intrinsics.areEqual(localeId, "ar")) {
               localeId = "ar_SA@calendar=islamic-umalqura;numbers=latn";
            } else {
               localeId = "en@calendar=islamic-umalqura";
            }

            ULocale locale = new ULocale(localeId);
            TimeZone zone = TimeZone.getTimeZone(zoneId);
            Calendar calendar = Calendar.getInstance(zone, locale);
            hijriDate = DateFormat.getDateInstance(calendar, 1, locale).format(now);
         } catch (Exception e) {
            hijriDate = null;
         }
      } else {
         hijriDate = null;
      }

      // With no Hijri date, the calendar view is removed from the layout; otherwise it is shown.
      calendarView.setVisibility(hijriDate == null ? 8 : 0);
      if(hijriDate != null) {
         float size = 0.22F * textSize;
         calendarView.setText(hijriDate);
         calendarView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

         // shrink the text until it fits the available width
         while(size > 8.0F) {
            // The paint is read on each pass, so the measurement reflects the size just set. With
            // textSize 100 the size starts at 22px, then goes to 20.24 and 18.62, stopping once
            // the text fits maxWidth or the size reaches 8px or below.
            Paint paint = calendarView.getPaint();
            if(paint.measureText(hijriDate) <= maxWidth) {
               break;
            }

            size *= 0.92F;
            calendarView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
         }
      }

      Object drawTask = loop.element;
      if(drawTask != null) {
         // schedule the next refresh at the start of the next second
         h.postDelayed((Runnable)drawTask, 1000L - System.currentTimeMillis() % 1000L);
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("draw");
         throw null;
      }
   }

   public static final TextView createTextView(Context c, LinearLayout p, boolean bold) {
      // The view is single-line, centered and has no font padding. It fills the parent's width,
      // takes its content's height, and is added to p before it is returned.
      TextView view = new TextView(c);
      view.setGravity(Gravity.CENTER);
      view.setTextColor(-722949);
      Typeface family = Typeface.SANS_SERIF;
      byte style;
      if (bold) {
         style = Typeface.BOLD;
      } else {
         style = Typeface.NORMAL;
      }

      view.setTypeface(Typeface.create(family, style));
      view.setMaxLines(1);
      view.setIncludeFontPadding(false);
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      p.addView(view, layoutParams);
      return view;
   }
}
