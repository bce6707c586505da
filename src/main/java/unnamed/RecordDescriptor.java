/*
 * Immutable description of a record class, bundling its annotations, its PropertyDescriptor array
 * and field metadata. FragmentsTest expects the map UI settings descriptor to carry ten properties
 * with ids 0 to 9.
 */
package unnamed;

public final class RecordDescriptor {
    public final Class recordClass;
    public final ClassReference[] annotations;
    public final PropertyDescriptor[] properties;
    public final FieldMetadata[] fieldMetadata;

    public RecordDescriptor(Class recordClass, ClassReference[] annotations, PropertyDescriptor[] properties,
            FieldMetadata[] fieldMetadata) {
        this.recordClass = recordClass;
        this.annotations = annotations;
        this.properties = properties;
        this.fieldMetadata = fieldMetadata;
    }
}
