/*
 * Single-method interface that yields an Object when invoked without arguments.
 */
package unnamed;

public interface Producer {
    Object invoke();
}
