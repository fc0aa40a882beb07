package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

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
     * Runs a finished task's result later on the UI thread, over this dialog parent.
     */
    default void handle(@NotNull Result result) {
        ResourceManager.runAsync(() -> result.runInEdt(getDialogParent()));
    }
}
