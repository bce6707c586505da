/*
 * Decides whether two TypeDescriptor values denote the same type; FragmentsTest shows one
 * implementation rejecting a null second argument.
 */
package unnamed;

public interface TypeEqualityChecker {
    boolean sameType(TypeDescriptor a, TypeDescriptor b);
}
