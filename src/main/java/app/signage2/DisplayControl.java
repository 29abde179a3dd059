/*
 * Immutable value holding a display's control endpoint: a protocol, host, port and numeric id,
 * with equality over all four fields.
 */
package app.signage2;

import util.ObjectUtil;

public final class DisplayControl {
    public final String protocol;
    public final String host;
    public final int port;
    public final int id;

    /**
     * Arguments arrive as port, id, protocol, host, which is not the field order, so positional
     * callers must not swap the two ints.
     */
    public DisplayControl(int port, int id, String protocol, String host) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DisplayControl)) {
            return false;
        }
        DisplayControl displayControl = (DisplayControl) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(protocol, displayControl.protocol)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(host, displayControl.host)) {
            return false;
        }
        if (port != displayControl.port) {
            return false;
        }
        return id == displayControl.id;
    }

    @Override
    public int hashCode() {
        int result = protocol.hashCode();
        // Folds protocol, host, port and id in that order, multiplying by 31 between steps,
        // matching the order in which equals checks them.
        return Integer.hashCode(id) + (ObjectUtil.hash(result * 31, 31, host) + port) * 31;
    }

    public String toString() {
        return "DisplayControl(protocol=" + protocol + ", host=" + host + ", port=" + port + ", id=" + id + ')';
    }
}
