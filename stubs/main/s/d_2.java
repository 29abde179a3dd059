// Stand-in for the map of Media3's HLS FullSegmentEncryptionKeyCache (kind 0): keeps the 4 latest keys.
package s;

import java.util.LinkedHashMap;
import java.util.Map;

public final class d_2 extends LinkedHashMap {
    public final int kind;

    public d_2(int initialCapacity, float loadFactor, boolean accessOrder, int kind) {
        super(initialCapacity, loadFactor, accessOrder);
        this.kind = kind;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > 4;
    }
}
