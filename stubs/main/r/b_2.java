// Stand-in for Media3's DrmSession.DrmSessionException.
package r;

public final class b_2 extends Exception {
    public b_2(Throwable cause) {
        super(cause);
    }
}
