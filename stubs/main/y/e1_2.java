// Stand-in for Media3's SequenceableLoader; only used as a type here.
package y;

public interface e1_2 {
}
