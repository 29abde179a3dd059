/*
 * Shared StageNode exposed as INSTANCE whose key is always "emergency".
 */
package app.signage2;

import base.StageNode;

public final class ContentFallback extends StageNode {
    public static final ContentFallback INSTANCE = new ContentFallback();
    public String key() { return "emergency"; }
}
