// Stand-in for an unidentified Media3 class that SignageBridge's kind 1 builds with the argument 6.
package b0;

public final class b_2 {
    public final int kind;

    public b_2(int kind) {
        this.kind = kind;
    }
}
