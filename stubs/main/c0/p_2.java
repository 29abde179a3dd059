// Stand-in for Media3's Loader: e = DONT_RETRY, c = release(callback). Nothing loads in the stand-in, so release
// has nothing to stop.
package c0;

public final class p_2 {
    public static final i_2 e = new i_2();

    public void c(Object releaseCallback) {
    }
}
