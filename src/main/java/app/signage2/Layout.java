/*
 * Immutable named layout with an orientation, an optional background and an ordered list of Region
 * zones.
 */
package app.signage2;

import util.ObjectUtil;
import java.util.ArrayList;

public final class Layout {
    public final String name;
    public final String orientation;
    public final String background;
    public final ArrayList<Region> zones;

    public Layout(String name, String orientation, String background, ArrayList<Region> zones) {
        this.name = name;
        this.orientation = orientation;
        this.background = background;
        this.zones = zones;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Layout) {
                Layout layout = (Layout) other;
                // name and orientation use String.equals and must be non-null on this side.
                // background uses null-tolerant comparison. zones uses ArrayList.equals, which
                // goes element by element in order, so a layout with reordered zones is unequal.
                if (this.name.equals(layout.name) && this.orientation.equals(layout.orientation) && kotlin.jvm.internal.Intrinsics.areEqual(this.background, layout.background) && this.zones.equals(layout.zones)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int iHashCode = this.name.hashCode();
        String str = this.background;
        // A null background contributes 0. Fields are mixed in the order name, orientation,
        // background, zones.
        return this.zones.hashCode() + ((ObjectUtil.hash(iHashCode * 31, 31, this.orientation) + (str == null ? 0 : str.hashCode())) * 31);
    }

    public String toString() {
        return "Layout(name=" + name + ", orientation=" + orientation + ", background=" + background + ", zones=" + zones + ")";
    }
}
