package app.bitmap

import android.graphics.Rect
import f1.f_2
import org.junit.Assert.assertArrayEquals
import org.junit.Test

class RunLengthDecoderTest {
    /** Nibble 5 is one pixel of colour 1, nibble F three of colour 3; the data ends before line 2 of the even field. */
    @Test(timeout = 5000)
    fun dataThatEndsBeforeTheFieldIsFilledLeavesTheRestAsItWas() {
        val decoder = RunLengthDecoder()
        intArrayOf(10, 11, 12, 13).copyInto(decoder.colors)
        val pixels = IntArray(16)
        decoder.decode(f_2(byteArrayOf(0x5F)), true, Rect(0, 0, 4, 4), pixels)
        assertArrayEquals(intArrayOf(11, 13, 13, 13) + IntArray(12), pixels)
    }
}
