// Stand-in for Media3's MediaItem.LiveConfiguration.Builder (obfuscated h.y_2), left at its defaults.
package h;

public final class y_2 {
}
