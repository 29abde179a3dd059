package codec

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display

object Device {
    /** The built-in display; works with the application context too. */
    fun display(ctx: Context): Display =
        (ctx.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).getDisplay(Display.DEFAULT_DISPLAY)

    /** Width and height of the panel's current mode in pixels. */
    fun screenSize(ctx: Context): Pair<Int, Int> = display(ctx).mode.let { it.physicalWidth to it.physicalHeight }

    /** Largest common video size a decoder supports ("3840x2160"), or "unknown". */
    val maxVideo: String by lazy { CodecSizeProbe(0).invoke() as String }
}
