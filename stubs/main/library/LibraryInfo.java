// Stand-in for Media3's MediaLibraryInfo: the registered modules and their names as one string.
package library;

import java.util.HashSet;

public final class LibraryInfo {
    public static final HashSet modules = new HashSet<>();
    public static String modulesText = "media3.common";
}
