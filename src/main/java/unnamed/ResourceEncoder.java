/*
 * Writes an object to a file under encode options and reports success as a boolean.
 */
package unnamed;

import java.io.File;

public interface ResourceEncoder {
    boolean writeToFile(Object obj, File file, EncodeOptions options);
}
