package unnamed;

/**
 * Immutable holder for a single name string.
 */
public final class CapabilityKey {
    public final String name;

    public CapabilityKey(String name) {
        this.name = name;
    }
}
