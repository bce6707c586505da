/*
 * Immutable description of one property: its name, annotation references, category, id and the
 * accessor that reads and writes it by that id. The constructor stores the arrays as given,
 * without copying them.
 */
package unnamed;

public final class PropertyDescriptor {
    public final String name;
    public final ClassReference[] annotations;
    public final PropertyCategories category;
    public final int id;
    public final PropertyAccessor accessor;

    public PropertyDescriptor(String name, ClassReference[] annotations, PropertyCategories category, int id,
            PropertyAccessor accessor) {
        this.name = name;
        this.annotations = annotations;
        this.category = category;
        this.id = id;
        this.accessor = accessor;
    }
}
