/*
 * Writes a ByteBuffer's bytes to a file through a FileChannel, replacing whatever the file held.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class BufferFiles {

    private BufferFiles() {
    }

    // Writes the whole buffer, from position 0 to its limit, replacing the file's content.
    public static void write(ByteBuffer buffer, File file) throws IOException {
        // Rewinding to 0 ignores the caller's position, so bytes already read are written as well.
        buffer.position(0);
        try (FileOutputStream out = new FileOutputStream(file); FileChannel channel = out.getChannel()) {
            // A single channel write may take fewer bytes than remain, so the loop runs until the
            // buffer is drained.
            while (buffer.hasRemaining()) {
                channel.write(buffer);
            }
        }
    }
}
