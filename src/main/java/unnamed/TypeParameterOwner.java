/*
 * Supplies a raw list of type parameters, which DeferredProvider indexes in FragmentsTest.
 */
package unnamed;

import java.util.List;

public interface TypeParameterOwner {
    List getTypeParameters();
}
