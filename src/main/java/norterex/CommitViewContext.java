package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a commit view is shown for.
 */
public interface CommitViewContext {

    /** The repository the commit goes to, null when none is chosen yet. */
    @Nullable
    RootedRepository getRepository();

    /** Runs the commit operations the view starts. */
    @NotNull
    FileTree getExecutor();

    @NotNull
    Settings getCommitInfo();

    /** The settings the last commit messages are read from. */
    @NotNull
    ConfigSettings getHistory();

    /**
     * The settings a commit view shows its message editor and bug tracker link with.
     */
    interface Settings {

        @NotNull
        CommitViewOptions getTextSettings();

        /** The bug tracker of the root, null when none is configured. */
        @Nullable
        BugtrackerHost getBugtracker();
    }
}
