// Stand-in for Media3's Cue.Builder with the values a text cue is built from; unset values are Cue's
// DIMEN_UNSET (-Float.MAX_VALUE) and TYPE_UNSET (Integer.MIN_VALUE).
package caption;

public final class CaptionBuilder {
    public CharSequence text;
    public float line = -Float.MAX_VALUE;
    public int lineType = Integer.MIN_VALUE;
    public int lineAnchor = Integer.MIN_VALUE;
    public float position = -Float.MAX_VALUE;
    public float size = -Float.MAX_VALUE;
    public float textSize = -Float.MAX_VALUE;
    public int textSizeType = Integer.MIN_VALUE;
    public int verticalType = Integer.MIN_VALUE;

    public Caption build() {
        return new Caption(text, null, null, null, line, lineType, lineAnchor, position, Integer.MIN_VALUE, textSizeType, textSize, size,
                -Float.MAX_VALUE, false, -16777216, verticalType, 0.0F, 0);
    }
}
