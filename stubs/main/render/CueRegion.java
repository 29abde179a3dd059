// Stand-in for Media3's TtmlRegion: where a region's cues are placed and how their text is sized.
package render;

public final class CueRegion {
    public float position;
    public float line;
    public float width;
    public float height;
    public float textSize;
    public int lineAnchor;
    public int verticalType;
    public int lineType;
    public int textSizeType;
}
