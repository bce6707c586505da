package unnamed;

/**
 * The constructor is private, so raise, which always throws, is the only way to get one.
 */
public final class NoBranchError extends IllegalStateException {

    private NoBranchError() {
        super("No branch matched");
    }

    public static void raise() {
        throw new NoBranchError();
    }
}
