/*
 * Converts one value into another; a URI converter returns the URI's string form.
 */
package unnamed;

public interface ValueMapper {
    Object convert(Object value);
}
