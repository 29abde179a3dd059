// Stand-in for Media3's Loader.LoadErrorAction; only used as a value here.
package c0;

public final class i_2 {
}
