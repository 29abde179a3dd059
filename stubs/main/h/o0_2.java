// Stand-in for Media3's Player.Commands (obfuscated h.o0_2); only used as a type here.
package h;

public final class o0_2 {
}
