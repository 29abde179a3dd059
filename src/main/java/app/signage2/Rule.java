/*
 * Immutable rule tying a ContentRef to an int days value, start and end strings, optional
 * startDate and endDate, and an int priority. PriorityComparator orders rules by priority, and
 * equality compares all seven fields.
 */
package app.signage2;

import util.ObjectUtil;

public final class Rule {
    public final ContentRef content;
    public final int days;
    public final String start;
    public final String end;
    public final String startDate;
    public final String endDate;
    /**
     * Larger values sort first under PriorityComparator. Equal priorities compare as zero, so the
     * sort's own tie handling decides their order.
     */
    public final int priority;

    public Rule(ContentRef content, int days, String start, String end, String startDate, String endDate, int priority) {
        this.content = content;
        this.days = days;
        this.start = start;
        this.end = end;
        this.startDate = startDate;
        this.endDate = endDate;
        this.priority = priority;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Rule)) {
            return false;
        }
        Rule rule = (Rule) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(content, rule.content)) {
            return false;
        }
        if (days != rule.days) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(start, rule.start)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(end, rule.end)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(startDate, rule.startDate)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(endDate, rule.endDate)) {
            return false;
        }
        return priority == rule.priority;
    }

    @Override
    public int hashCode() {
        int result = content.hashCode();
        // Mixes content, days, start and end first; content is dereferenced here and must be
        // non-null.
        int iI = ObjectUtil.hash(ObjectUtil.hash((Integer.hashCode(days) + (result * 31)) * 31, 31, this.start), 31, this.end);
        String str = this.startDate;
        int i = 0;
        // startDate and endDate are the nullable fields here and add 0 when absent. A rule with no
        // dates therefore hashes like one whose date strings hash to 0.
        int iHashCode = (iI + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.endDate;
        if (str2 != null) {
            i = str2.hashCode();
        }
        return Integer.hashCode(this.priority) + ((iHashCode + i) * 31);
    }

    public String toString() {
        return "Rule(content=" + content + ", days=" + days + ", start=" + start + ", end=" + end + ", startDate=" + startDate + ", endDate=" + endDate + ", priority=" + priority + ")";
    }
}
