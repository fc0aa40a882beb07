package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * The repository settings of one window: the dialog parent its tasks report to, and the
 * repositories it currently works on (a log window's root, or a project's selection).
 */
public final class StatusCache implements RepoSettings, StatusSource {
    @NotNull
    private final Supplier<Set> paths;
    @NotNull
    private final DialogParent dialogParent;

    /** For a window showing one repository; its root is read at each call. */
    public StatusCache(@NotNull RootProvider view, @NotNull DialogParent dialogParent) {
        this(() -> {
            final RootedRepository root = view.getRoot();
            return root != null ? Collections.singleton(root.getPath()) : Collections.emptySet();
        }, dialogParent);
    }

    /** For a project window; its selected repositories are read at each call. */
    public StatusCache(@NotNull RepositoryFrame frame, @NotNull DialogParent dialogParent) {
        this(frame::getSelectedRepositories, dialogParent);
    }

    private StatusCache(@NotNull Supplier<Set> paths, @NotNull DialogParent dialogParent) {
        this.paths = paths;
        this.dialogParent = dialogParent;
    }

    @NotNull
    @Override
    public DialogParent getDialogParent() {
        return dialogParent;
    }

    /** A copy, so callers may keep it while the selection changes. */
    @NotNull
    @Override
    public Set getPaths() {
        return new LinkedHashSet(paths.get());
    }
}
