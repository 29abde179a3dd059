package util;

/**
 * The two steps the data classes share: one step of a hashCode chain and the end of a toString.
 */
public final class ObjectUtil {
    private ObjectUtil() {
    }

    /**
     * One hashCode step: (acc + hash of o) * multiplier. A null o counts as 0.
     */
    public static int hash(int acc, int multiplier, Object o) {
        return (acc + (o == null ? 0 : o.hashCode())) * multiplier;
    }

    /**
     * Appends value and then suffix, and returns the built string.
     */
    public static String appendThen(StringBuilder sb, Object value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }
}
