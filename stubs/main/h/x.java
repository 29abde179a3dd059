// Stand-in for Media3's MediaItem.ClippingConfiguration (obfuscated h.x), built from its builder; the stand-in player never clips.
package h;

public final class x {
    public x(v_2 builder) {}
}
