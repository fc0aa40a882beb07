package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the entries of the index, stage by stage.
 */
public interface IndexAccess {

    boolean hasEntry(@NotNull RepoPath file, @NotNull IndexStage stage) throws OperationFailedException;

    /**
     * Opens the content of the entry, hands it to the reader and closes it again.
     *
     * @param disableFilter whether the content is given as stored, without the checkout filters
     */
    <T> T read(@NotNull RepoPath file, @NotNull IndexStage stage, boolean disableFilter,
               @NotNull FileContents.StreamReader<T> reader) throws OperationFailedException;

    @NotNull
    GitFileMode getMode(@NotNull RepoPath file, @NotNull IndexStage stage) throws OperationFailedException;
}
