// Stand-in for Media3's MediaMetadata (obfuscated h.g0_2): only its EMPTY instance is used.
package h;

public final class g0_2 {
    public static final g0_2 C = new g0_2();
}
