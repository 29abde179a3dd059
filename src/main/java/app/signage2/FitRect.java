/*
 * Immutable integer rectangle given by left and top offsets plus width and height, with value
 * equality on all four.
 */
package app.signage2;

public final class FitRect {
    public final int height;
    public final int left;
    public final int top;
    public final int width;

    /**
     * Takes left, top, width, height, while the fields are declared height first, so positional
     * callers follow this parameter order.
     */
    public FitRect(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FitRect)) {
            return false;
        }
        FitRect fitRect = (FitRect) other;
        if (this.left != fitRect.left) {
            return false;
        }
        if (this.top != fitRect.top) {
            return false;
        }
        if (this.width != fitRect.width) {
            return false;
        }
        return this.height == fitRect.height;
    }

    public int hashCode() {
        int result = Integer.hashCode(this.left);
        // Folds left, top, width, height with multiplier 31. For (1, 2, 3, 4): 1*31+2=33, then
        // 33*31+3=1026, then 1026*31+4=31810.
        return Integer.hashCode(this.height) + ((Integer.hashCode(this.width) + ((Integer.hashCode(this.top) + (result * 31)) * 31)) * 31);
    }

    public String toString() {
        return "FitRect(left=" + this.left + ", top=" + this.top + ", width=" + this.width + ", height=" + this.height + ')';
    }
}
