// Stand-in for Media3's CryptoConfig; only used as a type here.
package n;

public interface a_2 {
}
