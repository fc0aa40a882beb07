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
     * The repositories selected in the project, read each time the set is used: the tab keeps
     * the set from its construction on, before the project has its view; until then it is empty.
     */
    @NotNull
    public Set getPaths() {
        return new java.util.AbstractSet() {
            @Override
            public java.util.Iterator iterator() {
                return current().iterator();
            }

            @Override
            public int size() {
                return current().size();
            }

            private Set current() {
                return projectNode.getView() != null ? projectNode.getSelectedRepositories() : java.util.Collections.emptySet();
            }
        };
    }
}
