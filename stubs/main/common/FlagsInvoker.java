// Stand-in for Media3's ListenerSet.IterationFinishedEvent: hands a listener the flags of the events it was sent.
package common;

import com.google.common.collect.ImmutableSet;

import h.p0_2;

public interface FlagsInvoker {
    void invoke(p0_2 listener, ImmutableSet<Integer> flags);
}
