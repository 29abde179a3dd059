package app.signage2;

import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * Paths are built from these pieces: mediaId and file keep their own text only when safeSegment
 * accepts them. The revision is never used raw.
 */
public abstract class PathUtil {
    public static final b3.k_2 segmentPattern = new b3.k_2(1);

    // First `length` characters of the encoded SHA-256 digest of the input
    public static String digestEncoded(int length, String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = input.getBytes(g3.a_2.a);
            b3.g_2.d(bytes, "getBytes(...)");
            byte[] bytes2 = digest.digest(bytes);
            b3.g_2.d(bytes2, "digest(...)");
            return g3.d_2.a0(length, s2.c_2.j0(bytes2, new h3.p_2(1)));
        } catch (Throwable e) {
            // getInstance can throw the checked NoSuchAlgorithmException. It escapes undeclared
            // here, so callers get no compile-time prompt to handle it.
            throw sneakyThrow(e);
        }
    }

    public static String buildMediaPath(String mediaId, String rev, String file) {
        b3.g_2.e(mediaId, "mediaId");
        b3.g_2.e(file, "file");
        // Rev is always hashed.
        return safeSegment(mediaId) + "/r" + digestEncoded(16, rev) + "/" + safeSegment(file);
    }

    // Keeps a segment that matches the pattern and has no "..", otherwise replaces it by a hashed name
    public static String safeSegment(String s) {
        b3.g_2.e(s, "s");
        if (((Pattern) segmentPattern.h).matcher(s).matches() && !g3.d_2.S(s, "..")) {
            return s;
        }
        return "h" + digestEncoded(24, s);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
