// Stand-in for Media3's MediaItem.RequestMetadata (obfuscated h.b0_2): only its EMPTY instance is used.
package h;

public final class b0_2 {
    public static final b0_2 a = new b0_2();
}
