// Stand-in for Media3's SequenceableLoader.Callback: m = onContinueLoadingRequested.
package y;

public interface d1_2 {
    void m(e1_2 source);
}
