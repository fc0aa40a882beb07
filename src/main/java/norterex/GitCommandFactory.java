package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the Git commands that work on the repository in a directory.
 */
public interface GitCommandFactory {

    @NotNull
    ConfigCommand config(@NotNull File directory);

    @NotNull
    RebaseCommand rebase(@NotNull File directory);

    @NotNull
    ResetCommand reset(@NotNull File directory, @NotNull CommitTarget target);

    @NotNull
    MergeCommand merge(@NotNull File directory);

    @NotNull
    CommitCommand commit(@NotNull File directory);

    @NotNull
    RevertCommand revert(@NotNull File directory, @NotNull CommitTarget target);

    @NotNull
    FetchCommand fetch(@NotNull File directory);

    @NotNull
    FileStateCommand fileState(@NotNull File file);

    @NotNull
    CheckoutIndexCommand checkoutIndex(@NotNull File directory);

    @NotNull
    DiffCommand diff(@NotNull File directory);

    @NotNull
    DiffIndexCommand diffIndex(@NotNull File directory, @NotNull CommitTarget target);

    /**
     * Records the executable and symlink state of a file in the index.
     */
    interface FileStateCommand {

        @NotNull
        FileStateCommand setIncludeTested(boolean includeTested);

        @NotNull
        FileStateCommand setIncludeUntested(boolean includeUntested);

        void execute();
    }

    /**
     * Copies files from the index into the working tree.
     */
    interface CheckoutIndexCommand {

        @NotNull
        CheckoutIndexCommand setAll(boolean all);

        void execute(boolean force);
    }
}
