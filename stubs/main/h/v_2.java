// Stand-in for Media3's MediaItem.ClippingConfiguration.Builder (obfuscated h.v_2), left at its defaults.
package h;

public final class v_2 {
}
