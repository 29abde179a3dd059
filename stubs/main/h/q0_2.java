// Stand-in for Media3's Player.PositionInfo (obfuscated h.q0_2); only used as a type here.
package h;

public final class q0_2 {
}
