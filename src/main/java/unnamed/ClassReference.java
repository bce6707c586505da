package unnamed;

/**
 * Immutable holder for a single raw Class object.
 */
public final class ClassReference {
    public final Class type;

    public ClassReference(Class type) {
        this.type = type;
    }
}
