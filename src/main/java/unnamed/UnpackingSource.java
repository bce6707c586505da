/*
 * Copies library files from origin into directory on demand. listLibraries names every entry of
 * origin, and prepare creates directory and copies each entry that the flags or a missing target
 * call for. describe labels the source with its directory.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Libraries unpacked from the origin folder into directory.
 */
public class UnpackingSource extends LibrarySource {
    public final File directory;
    public final File origin;

    public UnpackingSource(File directory, File origin) {
        this.directory = directory;
        this.origin = origin;
    }

    public UnpackedLibrary[] listLibraries() {
        // Every entry of origin counts, in the order File.list returns, which is unspecified.
        String[] names = origin.list();
        UnpackedLibrary[] libraries = new UnpackedLibrary[names.length];
        for (int i = 0; i < names.length; i++) {
            libraries[i] = new UnpackedLibrary(names[i]);
        }
        return libraries;
    }

    public String describe() {
        return getClass().getSimpleName() + "[" + directory + "]";
    }

    // Flag 2 forces every library to be unpacked again; otherwise only missing ones are.
    public void prepare(int flags) throws IOException {
        directory.mkdirs();
        for (UnpackedLibrary library : listLibraries()) {
            File target = new File(directory, library.name);
            // With flags 0 an existing target is kept even if its content differs;
            // REPLACE_EXISTING lets a forced copy overwrite it.
            if ((flags & 2) != 0 || !target.exists()) {
                Files.copy(new File(origin, library.name).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
