/*
 * Turns run-length encoded 2-bit color indices into ARGB pixels and holds a region's bounds,
 * timing values and four-entry color table. decode looks each index up in colors, so colors must
 * be filled first. The static helpers pick palette entries and set a 4-bit alpha.
 */
package app.bitmap;

import android.graphics.Rect;

import f1.f_2;

import java.util.Arrays;

public final class RunLengthDecoder {
    public final int[] colors = new int[4];
    public long startTime = -9223372036854775807L;
    public long endTime = -9223372036854775807L;
    public Rect bounds;
    public boolean hasPalette;
    public boolean hasColors;
    public int[] pixels;
    public int planeOffset;
    public int planeSize;
    public int evenFieldOffset = -1;
    public int oddFieldOffset = -1;

    public static int interpolateColor(int index, int[] palette) {
        if (index >= 0 && index < palette.length) {
            return palette[index];
        }
        return palette[0];
    }

    /**
     * Multiplying by 17 widens a 4-bit alpha to 8 bits (0 gives 0x00, 8 gives 0x88, 15 gives
     * 0xFF), and the result replaces the top byte of color.
     */
    public static int withAlpha(int color, int alpha) {
        return color & 0xFFFFFF | alpha * 17 << 24;
    }

    // Decodes every second line (even or odd field) of run-length encoded 2-bit color indices.
    public final void decode(f_2 bitReader, boolean evenLines, Rect bounds, int[] pixels) {
        int width = bounds.width();
        int height = bounds.height();
        int line = !evenLines ? 1 : 0;
        int offset = line * width;
        while (true) {
            int x = 0;
            while (true) {
                int limit = 1;
                int code = 0;
                int colorIndex;
                int runLength;
                // Read nibbles until the code is long enough; a run length of 0 means "to end of line".
                while (true) {
                    // Each nibble read raises limit fourfold (1, 4, 16, 64, 256). So a code ends
                    // after one nibble if it is at least 4, after two if at least 16, after three
                    // if at least 64, and otherwise after four. Example: nibbles 1 then 5 give
                    // 0x15 = 21, which is at least 16, so colorIndex is 21 & 3 = 1 and the run is
                    // 21 >> 2 = 5 pixels.
                    if (code >= limit || limit > 64) {
                        colorIndex = code & 3;
                        runLength = code < 4 ? width : code >> 2;
                        break;
                    }
                    if (bitReader.c() < 4) {
                        colorIndex = -1;
                        runLength = 0;
                        break;
                    }
                    code = code << 4 | bitReader.h(4);
                    limit <<= 2;
                }
                // The data ended before the field was filled: the lines left stay as they are.
                if (colorIndex < 0) {
                    return;
                }
                // A run longer than what is left of the line is cut at the line end, and none of
                // it carries over to the next line.
                int colorMax = Math.min(runLength, width - x);
                if (colorMax > 0) {
                    int end = offset + colorMax;
                    Arrays.fill(pixels, offset, end, colors[colorIndex]);
                    x += colorMax;
                    offset = end;
                }
                if (x >= width) {
                    line += 2;
                    if (line >= height) {
                        return;
                    }
                    offset = line * width;
                    bitReader.d();
                    break;
                }
            }
        }
    }
}
