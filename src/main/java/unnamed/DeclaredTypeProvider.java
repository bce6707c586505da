/*
 * Supplies a DeclaredType through a single getter.
 */
package unnamed;

public interface DeclaredTypeProvider {
    DeclaredType getType();
}
