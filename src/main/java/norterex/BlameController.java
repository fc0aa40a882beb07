package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The blame panel of a window: it shows the blame of one file and keeps the blame position.
 */
public interface BlameController {
    @NotNull
    BlameModel getBlameModel();

    /** Where the panel's dialogs open. */
    @NotNull
    DialogParent getParentWindow();

    /**
     * Called once the window is up; with openRegistration the registration is opened.
     */
    void finishStartup(boolean openRegistration);

    @NotNull
    Composite createControl(@NotNull Composite parent, @Nullable Object state, @NotNull InvestigateActions actions, @NotNull ViewSettings settings);

    /**
     * Blames the file of the repository at the commit (HEAD when null), showing the given line.
     */
    void open(@NotNull Path repositoryRoot, @NotNull RepoPath path, @Nullable CommitId commitId, @Nullable Integer lineNumber);

    /**
     * The window title for the current position; with full the repository is named too.
     */
    @NotNull
    String getTitle(boolean full);

    void dispose();
}
