package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A window part that shows a set of repositories and runs commands on them; as the manager of its
 * repositories it gives their context, its window and the window's extra commands.
 */
public interface RepositoryHost extends RepositoryManager {

    /**
     * The selected repositories.
     */
    @NotNull
    Set getSelection();

    /**
     * Keeps only the given repositories selected; with confirmMissing the user is asked about
     * removing the ones that were dropped.
     */
    void setSelection(@NotNull Set repositories, boolean confirmMissing, boolean select);

    void setRepositories(@NotNull Set repositories);

    @NotNull
    List getRepositories();

    boolean hasRunningTasks();

    void dispose();

    RepositoryStatus getStatus();

    /**
     * Closes the window (or exits), asking first while tasks are running.
     */
    void confirmClose(boolean exit);

    void closeRepositories();

    ActionContext getActionContext();

    Collection getRemotePaths();

    ActionGroup getActionGroup();

    ViewActions getRepositoryModel();
}
