package app.display

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.net.Pairing
import com.obvaria.signage.R

/** Full-screen pairing screen: a message, or the pairing code and where to enter it. */
class PairingView(context: Context) : LinearLayout(context) {
    var pairing: Pairing? = null
    /** The last pairing request failed; shown while no code is available. */
    var rescue = false
    /** An enrol key is stored and goes with the pairing request. */
    var enrolling = false
    /** A message shown instead of the pairing state. */
    var messageRes: Int? = null

    private val title = TextView(context)
    private val code = TextView(context)
    private val hint = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(Color.BLACK)
        for (v in listOf(title, code, hint)) {
            v.setTextColor(Color.WHITE)
            v.gravity = Gravity.CENTER
            addView(v, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        code.typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
    }

    /** Shows the current state, with text sized from the view's short side. */
    fun render() {
        val unit = minOf(width, height) / 100f
        val p = if (messageRes == null) pairing else null
        title.text = when {
            messageRes != null -> context.getString(messageRes!!)
            p != null -> context.getString(R.string.pairing_title)
            rescue -> context.getString(R.string.pairing_offline)
            else -> context.getString(R.string.pairing_connecting)
        }
        code.text = p?.code ?: ""
        hint.text = if (p == null) "" else context.getString(R.string.pairing_portal, p.portalUrl) +
            if (enrolling) "\n" + context.getString(R.string.pairing_enrolling) else ""
        code.visibility = if (p == null) View.GONE else View.VISIBLE
        hint.visibility = code.visibility
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 5)
        code.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 18)
        hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 4)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Posted: the texts change size, which must not happen inside this layout pass.
        post { render() }
    }
}
