/*
 * Cuts trace section names to at most 127 characters, so a 200-character name keeps its first 127.
 */
package unnamed;

public final class ExpoLogger {

    // The longest section name android.os.Trace accepts.
    private static final int MAX_SECTION_NAME = 127;

    private ExpoLogger() {
    }

    public static String traceName(String name) {
        return name.length() > MAX_SECTION_NAME ? name.substring(0, MAX_SECTION_NAME) : name;
    }
}
