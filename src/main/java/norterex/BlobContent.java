package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Content of a file in a tree walk: either an existing blob, or bytes that are not stored yet.
 */
public final class BlobContent {
    @Nullable
    private final GitObjectId objectRef;
    @Nullable
    private final byte[] content;

    @NotNull
    public static BlobContent ofBlob(@NotNull GitObjectId objectRef) {
        return new BlobContent(objectRef, null);
    }

    /**
     * Reads the stream to its end and closes it.
     */
    @NotNull
    public static BlobContent fromStream(@NotNull InputStream stream) {
        try (InputStream in = stream) {
            return new BlobContent(null, in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private BlobContent(@Nullable GitObjectId objectRef, @Nullable byte[] content) {
        this.objectRef = objectRef;
        this.content = content;
    }

    /**
     * The blob, or null when the content is not stored yet.
     */
    @Nullable
    public GitObjectId getObjectRef() {
        return objectRef;
    }

    /**
     * The bytes, or null when the content is an existing blob.
     */
    @Nullable
    public byte[] getContent() {
        return content;
    }
}
