// Stand-in for an unidentified Media3 class that SignageBridge.newEmptyHolder builds with the argument 7.
package c1;

public final class i_2 {
    public final int kind;

    public i_2(int kind) {
        this.kind = kind;
    }
}
