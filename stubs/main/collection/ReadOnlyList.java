// Stand-in for Guava's ImmutableList under the name the release path gives it (w1.g0_2 under its obfuscated name).
package collection;

import com.google.common.collect.ImmutableList;

public class ReadOnlyList<E> extends w1.g0_2<E> {
    public ReadOnlyList(ImmutableList<E> list) {
        super(list);
    }
}
