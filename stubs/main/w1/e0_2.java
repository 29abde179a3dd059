// Stand-in for the iterator type of Guava's ImmutableList (obfuscated w1.e0_2), walking another iterator read-only.
package w1;

import com.google.common.collect.UnmodifiableIterator;

import java.util.Iterator;

public final class e0_2 extends UnmodifiableIterator<Object> {
    private final Iterator<?> source;

    public e0_2(Iterator<?> source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public Object next() {
        return source.next();
    }
}
