/*
 * Holds no state, and fail always throws, so a call to it never returns normally.
 */
package unnamed;

/**
 * The failed require() of the module's checks: the message names the rule that failed.
 */
public final class Requirements {

    private Requirements() {
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
