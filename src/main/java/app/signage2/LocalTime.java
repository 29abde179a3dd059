/*
 * Immutable triple of an int day, an int minutes count and a String date, compared on all three
 * fields.
 */
package app.signage2;

import util.ObjectUtil;

public final class LocalTime {
    public final int day;
    public final int minutes;
    public final String date;

    public LocalTime(int day, int minutes, String date) {
        this.day = day;
        this.minutes = minutes;
        this.date = date;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LocalTime)) {
            return false;
        }
        LocalTime localTime = (LocalTime) other;
        if (day != localTime.day) {
            return false;
        }
        if (minutes != localTime.minutes) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(date, localTime.date);
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(day);
        // Mixes day, minutes and date with multiplier 31. Day 2 and minutes 90 give (2*31+90)*31 =
        // 4712 before date's hash is added. date must be non-null here.
        return date.hashCode() + ((Integer.hashCode(minutes) + (result * 31)) * 31);
    }

    public String toString() {
        // Renders as LocalTime(day=…, minutes=…, date=…) for logs.
        return ObjectUtil.appendThen(new StringBuilder("LocalTime(day=").append(day).append(", minutes=").append(minutes).append(", date="), date, ")");
    }
}
