/*
 * Casts both arguments to Rule. For priorities 1 and 5, compare(r1, r5) returns a positive number,
 * so r5 sorts first.
 */
package app.signage2;

import java.util.Comparator;

// Orders rules by descending priority
public final class PriorityComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return Integer.valueOf(((Rule) b).priority).compareTo(((Rule) a).priority);
    }
}
