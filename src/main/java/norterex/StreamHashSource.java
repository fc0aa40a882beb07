/*
 * Wraps another ContentReader and serves its bytes with each CR LF pair turned into a single LF,
 * so contents that differ only in line endings yield equal bytes. The wrapped reader is read once,
 * on the first call of getSize or read, and the canonical bytes are cached in a field. Both
 * methods then work from that cached array, and read hands it to a ByteArraySource.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The content of another reader with its line endings made canonical (CR LF read as LF), so that
 * contents differing only in line endings hash alike.
 */
public final class StreamHashSource implements ContentReader {
    @NotNull
    private final ContentReader reader;
    @Nullable
    private byte[] canonical;

    public StreamHashSource(@NotNull ContentReader reader) {
        this.reader = reader;
    }

    @Override
    public long getSize() throws IOException, OperationFailedException {
        return getCanonical().length;
    }

    @Override
    public Object read(@NotNull ContentConsumer consumer) throws IOException, OperationFailedException {
        return new ByteArraySource(getCanonical()).read(consumer);
    }

    @NotNull
    private byte[] getCanonical() throws IOException, OperationFailedException {
        if (canonical == null) {
            canonical = (byte[]) reader.read(StreamHashSource::toCanonical);
        }
        return canonical;
    }

    @NotNull
    private static byte[] toCanonical(@NotNull InputStream input) throws IOException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // pending holds the previous byte, or -1 before the first one; a CR is held back and not
        // written until the next byte shows whether it starts a CR LF pair.
        int pending = -1;
        int b;
        while ((b = input.read()) != -1) {
            // A held CR that is not followed by LF is a lone CR and is written unchanged, so only
            // CR LF collapses: CR 'a' stays CR 'a', CR CR stays CR CR, and CR LF becomes LF.
            if (pending == '\r' && b != '\n') {
                output.write('\r');
            }
            if (b == '\r') {
                pending = b;
                continue;
            }
            output.write(b);
            pending = b;
        }
        // A CR at the very end has no byte after it, so it is flushed here as a lone CR.
        if (pending == '\r') {
            output.write('\r');
        }
        return output.toByteArray();
    }
}
