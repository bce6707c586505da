/*
 * Empty, non-final type descriptor that TypeEqualityChecker implementations compare.
 */
package unnamed;

public class TypeDescriptor {
}
