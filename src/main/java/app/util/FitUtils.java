package app.util;

import app.signage2.FitMode;

import kotlin.Pair;

public final class FitUtils {
    private FitUtils() {
    }

    /**
     * Scale factors (x, y) that fit a w x h source into availW x availH: CONTAIN keeps the whole
     * source visible, COVER fills the area and crops, STRETCH fills each axis on its own. Example:
     * 1920x1080 into 1000x1000 gives (0.52, 0.52) for CONTAIN and (0.93, 0.93) for COVER.
     */
    public static Pair fitScale(int w, int h, int availW, int availH, FitMode fit) {
        double scaleX = (double) availW / w;
        double scaleY = (double) availH / h;
        switch (fit) {
            case CONTAIN: {
                double scale = Math.min(scaleX, scaleY);
                return new Pair(scale, scale);
            }
            case COVER: {
                double scale = Math.max(scaleX, scaleY);
                return new Pair(scale, scale);
            }
            default:
                return new Pair(scaleX, scaleY);
        }
    }
}
