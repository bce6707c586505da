package unnamed;

/**
 * Empty abstract base; LinkErrorRecovery receives arrays of it.
 */
public abstract class LibrarySource {
}
