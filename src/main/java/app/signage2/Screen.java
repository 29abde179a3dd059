/*
 * Immutable per-display settings: id, name, an int rotation, an optional PowerState, an optional
 * DisplayControl and an int volume. Manifest holds one Screen and includes it in its own equality
 * and hash.
 */
package app.signage2;

import util.ObjectUtil;

public final class Screen {
    public final String id;
    public final String name;
    public final int rotation;
    public final PowerState power;
    public final DisplayControl displayControl;
    public final int volume;

    /**
     * The powerState argument is stored in the field power.
     */
    public Screen(String id, String name, int rotation, PowerState powerState, DisplayControl displayControl, int volume) {
        this.id = id;
        this.name = name;
        this.rotation = rotation;
        this.power = powerState;
        this.displayControl = displayControl;
        this.volume = volume;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Screen)) {
            return false;
        }
        Screen screen = (Screen) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(id, screen.id)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(name, screen.name)) {
            return false;
        }
        if (rotation != screen.rotation) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(power, screen.power)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(displayControl, screen.displayControl)) {
            return false;
        }
        return volume == screen.volume;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        // After id and name are mixed in, rotation is added as a raw int, which is the same as
        // Integer.hashCode of it.
        int iI = (ObjectUtil.hash(result * 31, 31, this.name) + this.rotation) * 31;
        PowerState powerState = this.power;
        // power and displayControl may be null and then add 0 before the next multiply by 31. id
        // is dereferenced and must be non-null.
        int iHashCode = (iI + (powerState == null ? 0 : powerState.hashCode())) * 31;
        DisplayControl displayControl = this.displayControl;
        // volume is added last, so two screens that differ only by 1 in volume have hashes that
        // differ by 1.
        return Integer.hashCode(this.volume) + ((iHashCode + (displayControl != null ? displayControl.hashCode() : 0)) * 31);
    }

    public String toString() {
        return "Screen(id=" + id + ", name=" + name + ", rotation=" + rotation + ", power=" + power + ", displayControl=" + displayControl + ", volume=" + volume + ')';
    }
}
