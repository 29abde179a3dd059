// Stand-in for Media3's TtmlNode, reduced to one timed node without children or styles: its text, or the image
// it names, shows in its region from start until end (C.TIME_UNSET leaves that side open).
package render;

import android.text.SpannableStringBuilder;
import android.util.Pair;

import caption.CaptionBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Adds both set times whatever descendsPNode says, unlike Media3's TtmlNode, which adds them only
 * for a p node, a node under one, or a div carrying an image.
 */
public final class CueNode {
    public final String regionId;
    public final String text;
    public final String imageId;
    public final long startTimeUs;
    public final long endTimeUs;

    public CueNode(String regionId, String text, String imageId, long startTimeUs, long endTimeUs) {
        this.regionId = regionId;
        this.text = text;
        this.imageId = imageId;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }

    private boolean isActive(long timeUs) {
        return (startTimeUs == -9223372036854775807L || startTimeUs <= timeUs) && (endTimeUs == -9223372036854775807L || timeUs < endTimeUs);
    }

    public void collectEventTimes(TreeSet out, boolean descendsPNode) {
        if (startTimeUs != -9223372036854775807L) {
            out.add(startTimeUs);
        }
        if (endTimeUs != -9223372036854775807L) {
            out.add(endTimeUs);
        }
    }

    public void collectImages(long timeUs, String inheritedRegion, ArrayList out) {
        if (imageId != null && isActive(timeUs)) {
            out.add(new Pair<>(regionId != null ? regionId : inheritedRegion, imageId));
        }
    }

    public void collectText(long timeUs, boolean descendsPNode, String inheritedRegion, TreeMap out) {
        if (text == null || !isActive(timeUs)) {
            return;
        }
        String region = regionId != null ? regionId : inheritedRegion;
        CaptionBuilder builder = (CaptionBuilder) out.get(region);
        if (builder == null) {
            builder = new CaptionBuilder();
            builder.text = new SpannableStringBuilder();
            out.put(region, builder);
        }
        ((SpannableStringBuilder) builder.text).append(text);
    }

    /** The node carries no style, so nothing is applied. */
    public void applyStyles(long timeUs, Map globalStyles, HashMap regions, String inheritedRegion, TreeMap out) {
    }
}
