// Stand-in for Media3's Log (r = w, e = e) and UriUtil (h = getUriIndices, p = resolveToUri).
package k;

import android.net.Uri;
import android.util.Log;

import java.net.URI;

public final class a_2 {
    public static void r(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    /** Indices of the scheme's colon (-1 without scheme), the path, the query and the fragment. */
    public static int[] h(String uri) {
        int fragment = uri.indexOf('#');
        if (fragment == -1) {
            fragment = uri.length();
        }
        int query = uri.indexOf('?');
        if (query == -1 || query > fragment) {
            query = fragment;
        }
        int schemeLimit = uri.indexOf('/');
        if (schemeLimit == -1 || schemeLimit > query) {
            schemeLimit = query;
        }
        int scheme = uri.indexOf(':');
        if (scheme > schemeLimit) {
            scheme = -1;
        }
        int path = scheme + 1;
        if (scheme + 2 < query && uri.charAt(scheme + 1) == '/' && uri.charAt(scheme + 2) == '/') {
            path = uri.indexOf('/', scheme + 3);
            if (path == -1 || path > query) {
                path = query;
            }
        }
        return new int[] {scheme, path, query, fragment};
    }

    /** The reference resolved against the base URI. */
    public static Uri p(String base, String reference) {
        return Uri.parse(URI.create(base).resolve(reference).toString());
    }
}
