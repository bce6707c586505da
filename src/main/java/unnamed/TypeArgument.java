/*
 * FragmentsTest expects DeferredProvider to return null for a star-projected argument.
 */
package unnamed;

/**
 * A star projection has no type.
 */
public final class TypeArgument {
    public final KotlinTypeInfo type;

    public TypeArgument(KotlinTypeInfo type) {
        this.type = type;
    }
}
