/*
 * A value type for one layout zone. equals compares the four floats with Float.compare and the
 * playlist id with null-safe equality. hashCode combines the same fields in the same order.
 */
package app.signage2;

/**
 * A zone of a layout: x, y, w and h are fractions (0..1) of the layout's size, and the zone plays
 * the playlist playlistId.
 */
public final class Region {
    public final float x;
    public final float y;
    public final float w;
    public final float h;
    public final String playlistId;

    public Region(float x, float y, float w, float h, String playlistId) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.playlistId = playlistId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Region)) {
            return false;
        }
        Region region = (Region) other;
        // Unlike ==, Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0,
        // which keeps equals consistent with Float.hashCode.
        if (Float.compare(x, region.x) != 0) {
            return false;
        }
        if (Float.compare(y, region.y) != 0) {
            return false;
        }
        if (Float.compare(w, region.w) != 0) {
            return false;
        }
        if (Float.compare(h, region.h) != 0) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(playlistId, region.playlistId);
    }

    @Override
    public int hashCode() {
        int result = Float.hashCode(x);
        // This folds the floats as ((x*31+y)*31+w)*31+h and then multiplies by 31. The id's hash
        // is added last, or 0 when the id is null.
        int iHashCode = (Float.hashCode(h) + ((Float.hashCode(w) + ((Float.hashCode(y) + (result * 31)) * 31)) * 31)) * 31;
        return iHashCode + (playlistId == null ? 0 : playlistId.hashCode());
    }

    public String toString() {
        return "Region(x=" + x + ", y=" + y + ", w=" + w + ", h=" + h + ", playlistId=" + playlistId + ')';
    }
}
