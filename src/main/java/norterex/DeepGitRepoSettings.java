package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Repository settings of windows opened from the DeepGit window: their dialogs open over it, and
 * no repositories are selected since the window has no project.
 */
final class DeepGitRepoSettings implements RepoSettings {
    @NotNull
    private final DeepGitView view;
    @NotNull
    private final DialogParent parent;

    DeepGitRepoSettings(@NotNull DeepGitView view, @NotNull DialogParent parent) {
        this.view = view;
        this.parent = parent;
    }

    @NotNull
    @Override
    public DialogParent getDialogParent() {
        return parent;
    }

    @NotNull
    @Override
    public Set getPaths() {
        return Collections.emptySet();
    }

    @Override
    public String toString() {
        return "DeepGit " + view.getId();
    }
}
