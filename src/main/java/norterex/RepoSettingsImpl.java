package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of the repositories of a project tab: where its dialogs open and which
 * repositories it shows.
 */
public final class RepoSettingsImpl implements RepoSettings {

    private final ProjectTreeNode projectNode;
    private final DialogParent dialogParent;

    public RepoSettingsImpl(@NotNull ProjectTreeNode projectNode, @NotNull DialogParent dialogParent) {
        this.projectNode = projectNode;
        this.dialogParent = dialogParent;
    }

    @NotNull
    @Override
    public DialogParent getDialogParent() {
        return dialogParent;
    }

    /**
     * The repositories selected in the project.
     */
    @NotNull
    public Set getPaths() {
        return projectNode.getSelectedRepositories();
    }
}
