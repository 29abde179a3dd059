// Stand-in for Media3's MediaItem.DrmConfiguration.Builder (obfuscated h.c1_2), left at its defaults.
package h;

public final class c1_2 {
}
