/*
 * Root configuration value. It holds the Screen, a timezone string, an optional Emergency, an
 * optional fallback ContentRef, the Rule list, and String-keyed maps of Playlists, Layouts and
 * Media. Equality and hashing cover all eight fields and recurse into the nested values. One
 * equals call therefore tells whether anything anywhere in the tree differs.
 */
package app.signage2;

import util.ObjectUtil;
import java.util.List;
import java.util.Map;

public final class Manifest {
    public final Screen screen;
    public final String timezone;
    public final Emergency emergency;
    /**
     * Set from the constructor's contentRef argument; toString prints it under the label
     * "default=".
     */
    public final ContentRef fallback;
    public final List<Rule> rules;
    public final Map<String, Playlist> playlists;
    public final Map<String, Layout> layouts;
    public final Map<String, Media> media;

    public Manifest(Screen screen, String timezone, Emergency emergency, ContentRef contentRef, List<Rule> rules, Map<String, Playlist> playlists, Map<String, Layout> layouts, Map<String, Media> media) {
        this.screen = screen;
        this.timezone = timezone;
        this.emergency = emergency;
        this.fallback = contentRef;
        this.rules = rules;
        this.playlists = playlists;
        this.layouts = layouts;
        this.media = media;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Manifest)) {
            return false;
        }
        Manifest manifest = (Manifest) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(screen, manifest.screen)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(timezone, manifest.timezone)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(emergency, manifest.emergency)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(fallback, manifest.fallback)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(rules, manifest.rules)) {
            return false;
        }
        // Maps compare with Map.equals, which matches entries regardless of iteration order. The
        // rules comparison uses List.equals and is order-sensitive.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(playlists, manifest.playlists)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(layouts, manifest.layouts)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(media, manifest.media);
    }

    @Override
    public int hashCode() {
        int result = screen.hashCode();
        int iHashCode = ObjectUtil.hash(result * 31, 31, timezone);
        Emergency emergency = this.emergency;
        int i = 0;
        // emergency and fallback may be null and then contribute 0. screen, rules and the three
        // maps are dereferenced directly and must be non-null.
        int iHashCode2 = (iHashCode + (emergency == null ? 0 : emergency.hashCode())) * 31;
        ContentRef contentRef = this.fallback;
        if (contentRef != null) {
            i = contentRef.hashCode();
        }
        // The mixing order is screen, timezone, emergency, fallback, rules, playlists, layouts,
        // media, with a multiply by 31 before each step.
        return this.media.hashCode() + ((this.layouts.hashCode() + ((this.playlists.hashCode() + ((this.rules.hashCode() + ((iHashCode2 + i) * 31)) * 31)) * 31)) * 31);
    }

    public String toString() {
        return "Manifest(screen=" + screen + ", timezone=" + timezone + ", emergency=" + emergency + ", default=" + fallback + ", rules=" + rules + ", playlists=" + playlists + ", layouts=" + this.layouts + ", media=" + media + ')';
    }
}
