package unnamed;

/**
 * Builds an IllegalStateException from a message without throwing it.
 */
public final class Errors {

    private Errors() {
    }

    public static IllegalStateException illegalState(String message) {
        return new IllegalStateException(message);
    }
}
