package unnamed;

/**
 * Immutable record of the Throwable that a CompletionJob failed with.
 */
public final class CompletedFailure {
    public final Throwable cause;

    public CompletedFailure(Throwable cause) {
        this.cause = cause;
    }
}
