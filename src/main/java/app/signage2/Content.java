/*
 * Wraps a ContentRef as a StageNode. Equality and hashing delegate to the wrapped ref, so Content
 * nodes built from equal refs act as the same map key.
 */
package app.signage2;

import base.StageNode;

public final class Content extends StageNode {
    public final ContentRef ref;

    public Content(ContentRef ref) {
        // Rejects a null ref at construction, which hashCode and key rely on because they
        // dereference it.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ref, "ref");
        this.ref = ref;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Content)) {
            return false;
        }
        Content content = (Content) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.ref, content.ref)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.ref.hashCode();
    }

    public String toString() {
        return "Content(ref=" + this.ref + ")";
    }
    /**
     * Joins kind and id with a colon; kind "video" and id "42" give "video:42".
     */
    public String key() { return ref.kind + ":" + ref.id; }
}
