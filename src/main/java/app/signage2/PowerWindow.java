/*
 * Immutable window holding an int days value plus start and end strings, equal only when all three
 * fields match.
 */
package app.signage2;

import util.ObjectUtil;

public final class PowerWindow {
    public final int days;
    public final String start;
    public final String end;

    public PowerWindow(int days, String start, String end) {
        this.days = days;
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PowerWindow)) {
            return false;
        }
        PowerWindow powerWindow = (PowerWindow) other;
        if (this.days != powerWindow.days) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.start, powerWindow.start)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.end, powerWindow.end);
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(this.days);
        // Mixes days, then start, then end with multiplier 31. days enters as its own int value,
        // since Integer.hashCode returns the int unchanged. end must be non-null because its
        // hashCode is called directly.
        return this.end.hashCode() + ObjectUtil.hash(result * 31, 31, this.start);
    }

    public String toString() {
        // Renders as PowerWindow(days=…, start=…, end=…).
        return ObjectUtil.appendThen(new StringBuilder("PowerWindow(days=").append(this.days).append(", start=").append(this.start).append(", end="), this.end, ")");
    }
}
