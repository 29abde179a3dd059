/*
 * Immutable triple of a status code, a text and an ETag, with value equality over all three
 * fields.
 */
package app.net;

public final class ManifestResp {

    public final int code;
    public final String text;
    public final String etag;

    /**
     * Note the argument order: code, then etag, then text.
     */
    public ManifestResp(int code, String etag, String text) {
        this.code = code;
        this.etag = etag;
        this.text = text;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ManifestResp)) return false;
        ManifestResp manifestResp = (ManifestResp) obj;
        // etag and text may each be null. equals, hashCode and toString all tolerate null in both,
        // and a null hashes as 0.
        return code == manifestResp.code && kotlin.jvm.internal.Intrinsics.areEqual(etag, manifestResp.etag) && kotlin.jvm.internal.Intrinsics.areEqual(text, manifestResp.text);
    }

    @Override
    public final int hashCode() {
        int hashCode = ((code * 31) + (etag == null ? 0 : etag.hashCode())) * 31;
        String str = text;
        return hashCode + (str == null ? 0 : str.hashCode());
    }

    @Override
    public final String toString() {
        return "ManifestResp(code=" + code + ", etag=" + etag + ", text=" + text + ")";
    }
}
