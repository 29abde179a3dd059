/*
 * Shared StageNode exposed as INSTANCE whose key is always "empty".
 */
package app.signage2;

import base.StageNode;

public final class ContentPlaceholder extends StageNode {
    public static final ContentPlaceholder INSTANCE = new ContentPlaceholder();
    public String key() { return "empty"; }
}
