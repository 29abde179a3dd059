// Stand-in for the Media3 crypto type of a DRM-free session (e); only used as a value here.
package r;

public final class g_2 {
    public static final g_2 e = new g_2();
}
