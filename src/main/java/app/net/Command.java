/*
 * Immutable value naming a command by id and kind, with an optional upload URL; equality, hashing
 * and toString cover all three fields.
 */
package app.net;

public final class Command {
    public final String id, kind;
    public final String uploadUrl;

    public Command(String id, String kind, String uploadUrl) {
        this.id = id;
        this.kind = kind;
        this.uploadUrl = uploadUrl;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Command)) return false;
        Command command = (Command) obj;
        return kotlin.jvm.internal.Intrinsics.areEqual(id, command.id) && kotlin.jvm.internal.Intrinsics.areEqual(kind, command.kind) && kotlin.jvm.internal.Intrinsics.areEqual(uploadUrl, command.uploadUrl);
    }

    @Override
    public final int hashCode() {
        // uploadUrl may be null and then hashes as 0, but id and kind are hashed directly, so both
        // must be non-null.
        int hashCode = ((id.hashCode() * 31) + kind.hashCode()) * 31;
        String str = uploadUrl;
        return hashCode + (str == null ? 0 : str.hashCode());
    }

    @Override
    public final String toString() {
        return "Command(id=" + id + ", kind=" + kind + ", uploadUrl=" + uploadUrl + ")";
    }
}
