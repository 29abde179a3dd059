/*
 * Immutable description of one media asset. It holds a kind, a name, lists of files and urls, a
 * single optional url, an optional durationMs, an optional width and height, and a rev string.
 * Equality covers all nine fields with null-tolerant comparison. The two lists compare element by
 * element in order.
 */
package app.signage2;

import util.ObjectUtil;
import java.util.List;

public final class Media {
    public final String kind;
    public final String name;
    /**
     * files and urls are raw List types, so element types are not checked at compile time;
     * equality relies on each element's own equals.
     */
    public final List files;
    public final List urls;
    public final String url;
    /**
     * Boxed types let duration, width and height be absent as null. equals compares them by value
     * through areEqual, never by reference.
     */
    public final Long durationMs;
    public final Integer width;
    public final Integer height;
    public final String rev;

    public Media(String kind, String name, List files, List urls, String url, Long durationMs, Integer width, Integer height, String rev) {
        this.kind = kind;
        this.name = name;
        this.files = files;
        this.urls = urls;
        this.url = url;
        this.durationMs = durationMs;
        this.width = width;
        this.height = height;
        this.rev = rev;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Media)) {
            return false;
        }
        Media media = (Media) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(kind, media.kind)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(name, media.name)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(files, media.files)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(urls, media.urls)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(url, media.url)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(durationMs, media.durationMs)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(width, media.width)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(height, media.height)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(rev, media.rev);
    }

    @Override
    public int hashCode() {
        int result = kind.hashCode();
        // Starts from kind, then mixes in name, files and urls. kind, files and urls are
        // dereferenced here and must be non-null.
        int iHashCode = (this.urls.hashCode() + ((this.files.hashCode() + ObjectUtil.hash(result * 31, 31, this.name)) * 31)) * 31;
        String str = this.url;
        int iHashCode2 = 0;
        // Each nullable field (url, durationMs, width, height) adds 0 when null before the next
        // multiply by 31. A missing value therefore hashes like a value whose hash is 0, though
        // equals still tells them apart.
        int iHashCode3 = (iHashCode + (str == null ? 0 : str.hashCode())) * 31;
        Long l = this.durationMs;
        int iHashCode4 = (iHashCode3 + (l == null ? 0 : l.hashCode())) * 31;
        Integer num = this.width;
        int iHashCode5 = (iHashCode4 + (num == null ? 0 : num.hashCode())) * 31;
        Integer num2 = this.height;
        if (num2 != null) {
            iHashCode2 = num2.hashCode();
        }
        // rev comes last and, unlike the optional fields, is dereferenced directly, so it must be
        // non-null.
        return this.rev.hashCode() + ((iHashCode5 + iHashCode2) * 31);
    }

    public String toString() {
        StringBuilder sbW = new StringBuilder("Media(kind=");
        sbW.append(kind);
        sbW.append(", name=");
        sbW.append(name);
        sbW.append(", files=");
        sbW.append(files);
        sbW.append(", urls=");
        sbW.append(urls);
        sbW.append(", url=");
        sbW.append(url);
        sbW.append(", durationMs=");
        sbW.append(durationMs);
        sbW.append(", width=");
        sbW.append(width);
        sbW.append(", height=");
        sbW.append(height);
        sbW.append(", rev=");
        return ObjectUtil.appendThen(sbW, rev, ")");
    }
}
