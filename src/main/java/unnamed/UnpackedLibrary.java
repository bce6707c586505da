/*
 * Names one library file found in an UnpackingSource's origin folder.
 */
package unnamed;

public final class UnpackedLibrary {
    public final String name;

    public UnpackedLibrary(String name) {
        this.name = name;
    }
}
