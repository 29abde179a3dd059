// Stand-in for Media3's Loader.Loadable; only used as a type here.
package c0;

public interface l_2 {
}
