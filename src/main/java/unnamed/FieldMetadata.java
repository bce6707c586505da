package unnamed;

/**
 * Immutable holder for one int of flag bits.
 */
public final class FieldMetadata {
    public final int flags;

    public FieldMetadata(int flags) {
        this.flags = flags;
    }
}
