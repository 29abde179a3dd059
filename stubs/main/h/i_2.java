// Stand-in for Media3's C constants (obfuscated h.i_2): a = C.UUID_NIL.
package h;

import java.util.UUID;

public final class i_2 {
    public static final UUID a = new UUID(0L, 0L);
}
