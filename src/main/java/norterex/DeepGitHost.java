package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the DeepGit investigate window; the window checks its license itself.
 */
public interface DeepGitHost {

    /**
     * @param maxInlineLevel how many directory levels below the file are shown inline, null for
     *                       the default
     * @param commit         the commit to start at, null for the working tree
     */
    void openDeepGit(@NotNull DataSource source, @Nullable Integer maxInlineLevel, @Nullable CommitId commit,
                     @NotNull DialogParent parent);
}
