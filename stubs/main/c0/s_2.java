// Stand-in for Media3's ParsingLoadable: d is its data source (d.j = the last response headers), f the parsed result.
package c0;

import java.util.List;
import java.util.Map;

public final class s_2 implements l_2 {
    /** Stand-in for Media3's StatsDataSource: j = lastResponseHeaders. */
    public static final class Source {
        public Map<String, List<String>> j;
    }

    public final Source d = new Source();
    public Object f;
}
