// Stand-in for Media3's MediaItem.LiveConfiguration (obfuscated h.z_2), built from its builder.
package h;

public final class z_2 {
    public z_2(y_2 builder) {}
}
