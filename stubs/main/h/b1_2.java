// Stand-in for Media3's Tracks (obfuscated h.b1_2); only used as a type here.
package h;

public final class b1_2 {
}
