/*
 * Read-only holder of a raw list of type arguments; the list passed in is stored without copying.
 */
package unnamed;

import java.util.List;

public final class KotlinTypeInfo {
    private final List arguments;

    public KotlinTypeInfo(List arguments) {
        this.arguments = arguments;
    }

    public List getArguments() {
        return arguments;
    }
}
