/*
 * Immutable record of one playback: a media id, a playlist id, an "at" string and a long ms count,
 * with value equality and a JSON export. The constructor rejects null for the three strings, and
 * equals, hashCode and toJson rely on that.
 */
package app.signage2;

import util.ObjectUtil;
import org.json.JSONObject;

public final class PlayEvent {
    public final String mediaId;
    public final String playlistId;
    public final String at;
    public final long ms;

    public PlayEvent(String mediaId, String playlistId, String at, long ms) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mediaId, "mediaId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(playlistId, "playlistId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(at, "at");
        this.mediaId = mediaId;
        this.playlistId = playlistId;
        this.at = at;
        this.ms = ms;
    }

    public final JSONObject toJson() {
        try {
            // Chains put calls on one new JSONObject, writing the keys mediaId, playlistId, at and
            // ms.
            JSONObject jSONObjectPut = new JSONObject().put("mediaId", this.mediaId).put("playlistId", this.playlistId).put("at", this.at).put("ms", this.ms);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(jSONObjectPut, "put(...)");
            return jSONObjectPut;
        } catch (Throwable e) {
            // Any Throwable raised while building the object is rethrown unchanged, so callers see
            // the original exception even though toJson declares none.
            throw sneakyThrow(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PlayEvent)) {
            return false;
        }
        PlayEvent playEvent = (PlayEvent) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.mediaId, playEvent.mediaId)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.playlistId, playEvent.playlistId)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.at, playEvent.at)) {
            return false;
        }
        return this.ms == playEvent.ms;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.ms) + ObjectUtil.hash(ObjectUtil.hash(this.mediaId.hashCode() * 31, 31, this.playlistId), 31, this.at);
    }

    public String toString() {
        // The label is "Play(", not the class name, so log searches should use that prefix.
        return "Play(mediaId=" + mediaId + ", playlistId=" + playlistId + ", at=" + at + ", ms=" + ms + ")";
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as an unchecked type, and the cast is erased at run time,
        // so the original throwable propagates as is. The method never returns normally; callers
        // put throw in front of the call only to satisfy flow analysis.
        throw (T) thrown;
    }
}
