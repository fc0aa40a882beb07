package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read access to a Git repository's index file and objects.
 */
public interface GitRepositoryAccess {
    @NotNull
    Path getIndexFilePath();

    /**
     * Opens the blob and hands its content stream to the consumer; returns what the consumer
     * returned.
     */
    @Nullable
    Object readBlob(@NotNull CommitId blobId, @NotNull ContentConsumer consumer);

    @Nullable
    static Object readBlob(@NotNull GitRepositoryAccess repository, @NotNull CommitId blobId, @NotNull ContentConsumer consumer) {
        return repository.readBlob(blobId, consumer);
    }
}
