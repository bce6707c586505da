/*
 * Passes its directory and origin file to UnpackingSource unchanged and adds nothing else.
 */
package unnamed;

import java.io.File;

/**
 * Libraries that ship inside the package itself.
 */
public class PackagedSource extends UnpackingSource {
    public PackagedSource(File directory, File origin) {
        super(directory, origin);
    }
}
