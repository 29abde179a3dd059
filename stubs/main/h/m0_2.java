// Stand-in for Media3's PlaybackParameters (obfuscated h.m0_2); only used as a type here.
package h;

public final class m0_2 {
}
