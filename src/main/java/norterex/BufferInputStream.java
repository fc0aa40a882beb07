/*
 * Streams a MemoryBuffer back in write order: reads are served from its in-memory array until that
 * is used up, then from its temp file, which is opened only when first needed.
 */
package norterex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads back a memory buffer whose data went past its memory: first the memory part, then the
 * temp file. With delete set, closing the stream disposes of the buffer.
 */
final class BufferInputStream extends InputStream {
    @NotNull
    private final MemoryBuffer buffer;
    private final boolean delete;
    private final byte[] memory;
    private int memoryPosition;
    @Nullable
    private InputStream fileStream;
    private boolean closed;

    BufferInputStream(@NotNull MemoryBuffer buffer, boolean delete) {
        this.buffer = buffer;
        this.delete = delete;
        this.memory = buffer.memory;
        // Writing is over: closing flushes the file part.
        buffer.close();
    }

    @Override
    public int read() throws IOException {
        final byte[] one = new byte[1];
        final int count = read(one, 0, 1);
        // The mask maps the signed byte to 0..255, so a stored byte of -1 reads as 255 rather than
        // as end of stream.
        return count < 0 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(@NotNull byte[] target, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        if (memoryPosition < memory.length) {
            // With 10 bytes left in memory and a length of 64, only 10 are returned; the next call
            // moves on to the file.
            final int count = Math.min(length, memory.length - memoryPosition);
            System.arraycopy(memory, memoryPosition, target, offset, count);
            memoryPosition += count;
            return count;
        }
        if (fileStream == null) {
            // No temp file means everything fit in memory, so the end of memory is the end of the
            // stream; after close the file is not reopened.
            if (closed || buffer.tempFile == null) {
                return -1;
            }
            fileStream = new FileInputStream(buffer.tempFile);
        }
        return fileStream.read(target, offset, length);
    }

    @Override
    public void close() throws IOException {
        closed = true;
        if (fileStream != null) {
            fileStream.close();
            fileStream = null;
        }
        if (delete) {
            buffer.dispose();
        }
    }
}
