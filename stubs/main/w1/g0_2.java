// Stand-in for Guava's ImmutableList (obfuscated w1.g0_2), backed by the real Guava ImmutableList.
package w1;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

public class g0_2<E> extends ForwardingList<E> {
    /** The empty list's iterator (ImmutableList.EMPTY_ITR). */
    public static final e0_2 h = new e0_2(ImmutableList.of().iterator());

    private final ImmutableList<E> list;

    protected g0_2(ImmutableList<E> list) {
        this.list = list;
    }

    @Override
    protected List<E> delegate() {
        return list;
    }

    /** ImmutableList.copyOf */
    public static <E> g0_2<E> j(Collection<? extends E> elements) {
        return new x0_2<>(ImmutableList.copyOf(elements));
    }
}
