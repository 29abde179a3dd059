package gesture

import android.os.Handler
import android.os.Looper

/** State of the gesture that opens the info layer; MainActivity counts the presses and the hold. */
class ExitGesture(val listener: () -> Unit) {
    /** Times (ms) of the recent key-ups inside the sliding window. */
    val presses = ArrayDeque<Long>()
    val handler = Handler(Looper.getMainLooper())
    /** Posted at a touch-down in the corner; fires after the full hold. */
    val hold = Runnable { listener() }
}
