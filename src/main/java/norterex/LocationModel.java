package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The model of one repository shown at a location of a log window.
 */
public interface LocationModel {
    @NotNull
    RootedRepository getRepository();

    @NotNull
    ModelKey getKey();

    /** Told when the model's log or working tree is replaced. */
    @NotNull
    ModelListener getListener();

    /** The filter the log of the model is shown with. */
    @NotNull
    LogFilter getFilter();

    @NotNull
    WorkingTree getWorkingTree();

    /** Builds the working tree of the given scopes between two commits. */
    @NotNull
    WorkingTree createWorkingTree(@Nullable CommitId first, @Nullable CommitId second, @NotNull Collection scopes,
                                  @NotNull LogFilter filter, @NotNull ProgressMonitor monitor) throws MissingCredentialsException;

    /** Takes over changes without a full refresh, for a model that is not shown. */
    void applyChanges(boolean commitsChanged, @NotNull Set changes);

    /** Refreshes the given paths of the working tree. */
    void refresh(@NotNull Set paths, @NotNull WorkingTree workingTree, @NotNull ProgressMonitor monitor);
}
