package app.display

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.obvaria.signage.R

/** The offline badge: [label] is the view shown while the server cannot be reached. */
class OfflineBanner(context: Context) {
    /** Short side of the screen in px; sizes and margins derive from it. */
    val scale: Int = context.resources.displayMetrics.let { minOf(it.widthPixels, it.heightPixels) }

    val label = TextView(context).apply {
        setText(R.string.offline)
        setTextColor(Color.WHITE)
        setBackgroundColor(0xB0B00020.toInt())
        setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 0.025f)
        val pad = (scale * 0.01f).toInt()
        setPadding(pad * 2, pad, pad * 2, pad)
        visibility = View.GONE
    }
}
