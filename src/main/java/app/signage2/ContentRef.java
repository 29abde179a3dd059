/*
 * Immutable pair of a content kind and id, compared field by field with null-tolerant equality.
 */
package app.signage2;

public final class ContentRef {
    public final String kind;
    public final String id;

    public ContentRef(String kind, String id) {
        this.kind = kind;
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ContentRef)) {
            return false;
        }
        ContentRef contentRef = (ContentRef) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(kind, contentRef.kind)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(id, contentRef.id);
    }

    @Override
    public int hashCode() {
        // Mixes kind first, then id, with multiplier 31. Kind "a" (97) and id "b" (98) give
        // 97*31+98 = 3105, so swapping the two strings changes the hash.
        int result = kind.hashCode();
        return id.hashCode() + (result * 31);
    }

    public String toString() {
        return "ContentRef(kind=" + kind + ", id=" + id + ')';
    }
}
