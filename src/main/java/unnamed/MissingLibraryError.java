package unnamed;

/**
 * UnsatisfiedLinkError subclass that carries just a message and is not final.
 */
public class MissingLibraryError extends UnsatisfiedLinkError {
    public MissingLibraryError(String message) {
        super(message);
    }
}
