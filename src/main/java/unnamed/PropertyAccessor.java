/*
 * Reads and writes a property of an instance, chosen by integer property id.
 */
package unnamed;

public interface PropertyAccessor {
    Object getProperty(int propertyId, Object instance);

    void setProperty(int propertyId, Object instance, Object value);
}
