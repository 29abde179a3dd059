// Stand-in for Media3's Subtitle (getEventTimeCount, getCues, getNextEventTimeIndex, getEventTime: TaskDispatcher's
// kind 0 is a TtmlSubtitle) together with the content holder's attach.
package transition;

import app.gallery.SlideTransition;

import java.util.List;

public interface TransitionTarget {
    void attach(SlideTransition transition);

    int getCount();

    List getCues(long timeUs);

    int indexOfTime(long timeUs);

    long getTimeUs(int index);
}
