/*
 * Immutable manual power setting made of an on flag and an optional Instant named until, compared
 * on both.
 */
package app.signage2;

import java.time.Instant;

public final class PowerOverride {
    public final boolean on;
    public final Instant until;

    public PowerOverride(boolean on, Instant instant) {
        this.on = on;
        this.until = instant;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PowerOverride)) {
            return false;
        }
        PowerOverride powerOverride = (PowerOverride) other;
        if (this.on != powerOverride.on) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.until, powerOverride.until);
    }

    @Override
    public int hashCode() {
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false. With on=true and
        // until null, the hash is 1231*31 = 38161.
        int result = this.on ? 1231 : 1237;
        Instant instant = this.until;
        return (result * 31) + (instant == null ? 0 : instant.hashCode());
    }

    public String toString() {
        return "PowerOverride(on=" + this.on + ", until=" + this.until + ')';
    }
}
