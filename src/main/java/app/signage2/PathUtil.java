package app.signage2;

import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * Paths are built from these pieces: mediaId and file keep their own text only when safeSegment
 * accepts them. The revision is never used raw.
 */
public abstract class PathUtil {
    public static final kotlin.text.Regex segmentPattern = new kotlin.text.Regex("[A-Za-z0-9._-]+");

    // First `length` characters of the encoded SHA-256 digest of the input
    public static String digestEncoded(int length, String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = input.getBytes(kotlin.text.Charsets.UTF_8);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            byte[] hash = digest.digest(bytes);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(hash, "digest(...)");
            return kotlin.text.StringsKt.take(kotlin.collections.ArraysKt.joinToString(hash, "", "", "", -1, "...", (Byte b) -> String.format("%02x", b)), length);
        } catch (Throwable e) {
            // getInstance can throw the checked NoSuchAlgorithmException. It escapes undeclared
            // here, so callers get no compile-time prompt to handle it.
            throw sneakyThrow(e);
        }
    }

    public static String buildMediaPath(String mediaId, String rev, String file) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mediaId, "mediaId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(file, "file");
        // Rev is always hashed.
        return safeSegment(mediaId) + "/r" + digestEncoded(16, rev) + "/" + safeSegment(file);
    }

    // Keeps a segment that matches the pattern and has no "..", otherwise replaces it by a hashed name
    public static String safeSegment(String s) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(s, "s");
        if (segmentPattern.matches(s) && !kotlin.text.StringsKt.contains(s, "..", false)) {
            return s;
        }
        return "h" + digestEncoded(24, s);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
