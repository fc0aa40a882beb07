package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings of the repositories of a project tab: where its dialogs open and which
 * repositories it shows.
 */
public interface RepoSettings {

    @NotNull
    DialogParent getDialogParent();

    /**
     * The repositories selected in the project.
     */
    @NotNull
    Set getPaths();

    /**
     * How this opener treats a log window that is open already for the same path; null to follow
     * the setting.
     */
    @Nullable
    default LogWindowReuse getMode() {
        return null;
    }

    /**
     * Runs a finished task's result later on the UI thread, over this dialog parent.
     */
    /**
     * The settings that the engines of the window's repositories are created with: where their
     * prompts open and which repositories the window works on.
     */
    @NotNull
    default RepoSettings getOptions() {
        return this;
    }

    default void handle(@NotNull Result result) {
        ResourceManager.runAsync(() -> result.runInEdt(getDialogParent()));
    }
}
