/*
 * Immutable power configuration made of a mode string and a raw ArrayList named on, compared on
 * both. The list comparison is element-wise and order-sensitive.
 */
package app.signage2;

import java.util.ArrayList;

public final class PowerState {
    public final String mode;
    public final ArrayList on;

    public PowerState(String mode, ArrayList on) {
        this.mode = mode;
        this.on = on;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PowerState) {
                PowerState powerState = (PowerState) other;
                // mode and on must be non-null here, because their own equals methods are called
                // directly.
                if (this.mode.equals(powerState.mode) && this.on.equals(powerState.on)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.mode.hashCode();
        return this.on.hashCode() + (result * 31);
    }

    public String toString() {
        // Prints with the label "Power(" rather than the class name.
        return "Power(mode=" + mode + ", on=" + on + ")";
    }
}
