/*
 * Lets a view report its PointerEventsMode through a single getter.
 */
package unnamed;

public interface PointerEventsView {
    PointerEventsMode getPointerEvents();
}
