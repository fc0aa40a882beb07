package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The content of a blob of the repository whose working tree the checker looks at, e.g. the
 * Index version of a file.
 */
public final class IndexStreamSource implements ContentReader {
    @NotNull
    private final FileStatusChecker checker;
    @NotNull
    private final CommitId blobId;

    public IndexStreamSource(@NotNull FileStatusChecker checker, @NotNull CommitId blobId) {
        this.checker = checker;
        this.blobId = blobId;
    }

    @Override
    public long getSize() throws OperationFailedException {
        return GitRepository.getBlobSize(blobId, checker.workTreeEntry);
    }

    @Override
    public Object read(@NotNull ContentConsumer consumer) {
        return GitRepository.readBlobOrFail(checker.workTreeEntry, blobId, consumer);
    }
}
