/*
 * Empty final type standing for one type parameter, compared by identity.
 */
package unnamed;

public final class TypeParameterInfo {
}
