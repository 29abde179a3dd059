/*
 * Immutable emergency description holding a message, an optional playlist id and a background,
 * compared field by field with null-tolerant equality.
 */
package app.signage2;

import util.ObjectUtil;

public final class Emergency {
    public final String message;
    public final String playlistId;
    public final String background;

    public Emergency(String message, String playlistId, String background) {
        this.message = message;
        this.playlistId = playlistId;
        this.background = background;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Emergency)) {
            return false;
        }
        Emergency emergency = (Emergency) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(message, emergency.message)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(playlistId, emergency.playlistId)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(background, emergency.background);
    }

    @Override
    public int hashCode() {
        // Mixes message, playlistId and background in that order with multiplier 31. A null
        // playlistId contributes 0, while message and background are dereferenced directly and so
        // must be non-null.
        int result = message.hashCode();
        int i = 0;
        int i2 = result * 31;
        String str = playlistId;
        if (str != null) {
            i = str.hashCode();
        }
        return background.hashCode() + ((i + i2) * 31);
    }

    @Override
    public String toString() {
        // Prints the three fields in declaration order inside "Emergency(...)" for logs.
        return ObjectUtil.appendThen(new StringBuilder("Emergency(message=").append(message).append(", playlistId=").append(playlistId).append(", background="), background, ")");
    }
}
