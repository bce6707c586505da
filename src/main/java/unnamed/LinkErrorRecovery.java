package unnamed;

/**
 * Takes an UnsatisfiedLinkError and library sources and returns a boolean result.
 */
public interface LinkErrorRecovery {
    boolean recoverFromMissingLibraries(UnsatisfiedLinkError error, LibrarySource[] dsos);
}
