// Stand-in for Media3's a Player.Listener parameter type (obfuscated h.i0_2); only used as a type here.
package h;

public final class i0_2 {
}
