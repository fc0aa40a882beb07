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
}
