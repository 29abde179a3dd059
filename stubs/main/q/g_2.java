// Stand-in for the Media3 method reference Integer::bitCount (channels in a channel mask), a comparator key.
package q;

import java.util.function.Function;

public final class g_2 implements Function<Integer, Integer> {
    @Override
    public Integer apply(Integer mask) {
        return Integer.bitCount(mask);
    }
}
