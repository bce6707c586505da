package unnamed;

/**
 * fail always throws IllegalArgumentException and never returns normally.
 */
public final class ErrorUtils {

    private ErrorUtils() {
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
