/*
 * Abstract class with no members or constructor logic.
 */
package unnamed;

public abstract class AutofillSessionBase {
}
