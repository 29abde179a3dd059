// Stand-in for Guava's RegularImmutableList (obfuscated w1.x0_2); k is the empty list (RegularImmutableList.EMPTY).
package w1;

import com.google.common.collect.ImmutableList;

public class x0_2<E> extends g0_2<E> {
    public static final x0_2<Object> k = new x0_2<>(ImmutableList.of());

    protected x0_2(ImmutableList<E> list) {
        super(list);
    }
}
