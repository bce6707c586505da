package unnamed;

/**
 * A single create method that returns an Object.
 */
public interface InstanceCreator {
    Object create();
}
