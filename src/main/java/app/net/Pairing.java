/*
 * Immutable record of six pairing values, compared, hashed and printed field by field. equals
 * tolerates null strings through areEqual, while hashCode does not.
 */
package app.net;

public final class Pairing {
    public final String pairingId;
    public final String code;
    public final String secret;
    public final long expiresAt;
    public final int pollS;
    public final String portalUrl;

    public Pairing(String pairingId, String code, String secret, long expiresAt, int pollS, String portalUrl) {
        this.pairingId = pairingId;
        this.code = code;
        this.secret = secret;
        this.expiresAt = expiresAt;
        this.pollS = pollS;
        this.portalUrl = portalUrl;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Pairing)) return false;
        Pairing pairing = (Pairing) obj;
        return kotlin.jvm.internal.Intrinsics.areEqual(pairingId, pairing.pairingId) && kotlin.jvm.internal.Intrinsics.areEqual(code, pairing.code) && kotlin.jvm.internal.Intrinsics.areEqual(secret, pairing.secret) && expiresAt == pairing.expiresAt && pollS == pairing.pollS && kotlin.jvm.internal.Intrinsics.areEqual(portalUrl, pairing.portalUrl);
    }

    @Override
    public final int hashCode() {
        // expiresAt is folded to an int as its high 32 bits XOR its low 32 bits, as Long.hashCode
        // does; for 2^32 + 5 that gives 1 ^ 5 = 4. The four strings are hashed directly, so none
        // of them may be null here.
        return (((((((((pairingId.hashCode() * 31) + code.hashCode()) * 31) + secret.hashCode()) * 31) + (int) (expiresAt ^ (expiresAt >>> 32))) * 31) + pollS) * 31) + portalUrl.hashCode();
    }

    @Override
    public final String toString() {
        return "Pairing(pairingId=" + pairingId + ", code=" + code + ", secret=" + secret + ", expiresAt=" + expiresAt + ", pollS=" + pollS + ", portalUrl=" + portalUrl + ")";
    }
}
