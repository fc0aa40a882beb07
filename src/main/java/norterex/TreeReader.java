package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reads files of a tree of the repository: a commit, HEAD or the index.
 */
public interface TreeReader {

    boolean exists(@NotNull RepoPath file, @NotNull TreeRef tree) throws OperationFailedException;

    /**
     * Opens the file's content in the tree, hands it to the reader and closes it again.
     *
     * @param fixBrokenUnicode whether bytes that are not valid in the file's encoding are escaped
     */
    <T> T read(@NotNull RepoPath file, @NotNull TreeRef tree, boolean fixBrokenUnicode,
               @NotNull FileContents.StreamReader<T> reader) throws OperationFailedException;

    @NotNull
    FileModeInfo getFileMode(@NotNull RepoPath file, @NotNull TreeRef tree) throws OperationFailedException;
}
