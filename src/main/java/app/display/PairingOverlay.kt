/*
 * A full-screen dark layer, hidden until show(), shows device and service state in one text view
 * above a reload button and a redraw button. Clicking either button runs its action and then
 * refreshes the text, so the text shows the state as it is right after the click. show() also
 * refreshes and moves focus to reload. The text is rebuilt only from show() and from the button
 * clicks. It reads appState's fields at that moment.
 */
package app.display

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.signage3.SignageService
import com.obvaria.signage.R

/** The info layer: device, pairing, cache, power and network state, plus reload and redraw. */
class PairingOverlay(
    activity: Activity,
    private val appState: SignageService,
    private val onChange: () -> Unit,
) : FrameLayout(activity) {
    private val status = TextView(activity)
    /**
     * trySend does not suspend, so a click made while the channel cannot take another value sends
     * nothing.
     */
    private val reload = action(R.string.info_reload) { appState.syncLock.trySend(true) }

    init {
        visibility = GONE
        // Being clickable makes the overlay consume touches on the dimmed area, so they do not
        // reach the views underneath.
        isClickable = true
        setBackgroundColor(0xE6000000.toInt())
        status.setTextColor(Color.WHITE)
        // Text size is 3% of the screen's short side, so a 1920x1080 screen gives 32.4 px.
        val scale = resources.displayMetrics.let { minOf(it.widthPixels, it.heightPixels) }
        status.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 0.03f)
        val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        column.addView(status)
        column.addView(reload)
        column.addView(action(R.string.info_redraw) { onChange() })
        addView(column, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /**
     * The action runs before refresh, so the status text includes its effect when that effect is
     * immediate.
     */
    private fun action(label: Int, run: () -> Unit) = Button(context).apply {
        setText(label)
        setOnClickListener { run(); refresh() }
    }

    fun show() {
        visibility = VISIBLE
        refresh()
        reload.requestFocus()
    }

    fun hide() {
        visibility = GONE
    }

    private fun refresh() {
        val res = context.resources
        status.text = res.getString(
            R.string.info_status,
            Build.MANUFACTURER + " " + Build.MODEL,
            appState.manifest?.screen?.name ?: "–",
            appState.enrolment?.code ?: "–",
            appState.cache.downloadedCount, appState.cache.totalCount,
            res.getString(if (appState.scheduler.powerOn) R.string.info_on else R.string.info_off),
            appState.scheduler.powerMethod,
            res.getString(if (appState.offline) R.string.offline else R.string.online),
            appState.lastKey,
        )
    }
}
