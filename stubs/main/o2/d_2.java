// Stand-in for Media3's Assertions (f = checkArgument); also the return type of SignageBridge.newEmptyHolder.
package o2;

public final class d_2 {
    public static void f(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
