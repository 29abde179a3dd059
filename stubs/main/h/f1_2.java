// Stand-in for Media3's VideoSize (obfuscated h.f1_2): width a, height b, pixel width/height ratio c.
package h;

public final class f1_2 {
    public final int a;
    public final int b;
    public final float c;

    public f1_2(int width, int height, float pixelWidthHeightRatio) {
        this.a = width;
        this.b = height;
        this.c = pixelWidthHeightRatio;
    }
}
