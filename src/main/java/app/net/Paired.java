/*
 * PairingResult variant that carries a token. equals and hashCode depend on the token alone, and
 * hashCode calls token.hashCode directly, so the token must be non-null.
 */
package app.net;

import state.PairingResult;

public final class Paired extends PairingResult {
    public final String token;

    public Paired(String token) {
        super();
        this.token = token;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Paired)) return false;
        return kotlin.jvm.internal.Intrinsics.areEqual(token, ((Paired) other).token);
    }

    @Override
    public final int hashCode() {
        return token.hashCode();
    }

    @Override
    public final String toString() {
        return "Paired(token=" + token + ")";
    }
}
