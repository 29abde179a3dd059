// Stand-in for Media3's Subtitle: a = getNextEventTimeIndex, h = getEventTime, l = getCues, t = getEventTimeCount.
package e1;

import java.util.List;

public interface d_2 {
    int a(long timeUs);

    long h(int index);

    List l(long timeUs);

    int t();
}
