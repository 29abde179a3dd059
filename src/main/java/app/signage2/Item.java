/*
 * Immutable playlist entry holding a kind, an optional media id, a durationS value, a fit mode,
 * and a transition with its length in milliseconds. Equality compares all six fields.
 */
package app.signage2;

public final class Item {
    public final String kind;
    public final String mediaId;
    public final int durationS;
    public final FitMode fit;
    public final Transition transition;
    public final int transitionMs;

    public Item(String kind, String mediaId, int durationS, FitMode fit, Transition transition, int transitionMs) {
        this.kind = kind;
        this.mediaId = mediaId;
        this.durationS = durationS;
        this.fit = fit;
        this.transition = transition;
        this.transitionMs = transitionMs;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Item)) {
            return false;
        }
        Item item = (Item) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(kind, item.kind)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(mediaId, item.mediaId)) {
            return false;
        }
        if (durationS != item.durationS) {
            return false;
        }
        // Enum fields are compared by reference, which is exact for enum constants.
        if (fit != item.fit) {
            return false;
        }
        if (transition != item.transition) {
            return false;
        }
        return transitionMs == item.transitionMs;
    }

    @Override
    public int hashCode() {
        int result = kind.hashCode();
        int i = 0;
        int i2 = result * 31;
        String str = mediaId;
        if (str != null) {
            i = str.hashCode();
        }
        // Folds kind, mediaId, durationS, fit, transition and transitionMs in that order with
        // multiplier 31. A null mediaId adds 0, but kind, fit and transition are dereferenced and
        // must be non-null. The enum values contribute identity hashes, so the result can differ
        // between JVM runs and should not be persisted.
        return Integer.hashCode(transitionMs) + ((transition.hashCode() + ((fit.hashCode() + (((i2 + i) * 31 + Integer.hashCode(durationS)) * 31)) * 31)) * 31);
    }

    public String toString() {
        return "Item(kind=" + kind + ", mediaId=" + mediaId + ", durationS=" + durationS + ", fit=" + fit + ", transition=" + transition + ", transitionMs=" + transitionMs + ')';
    }
}
