package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.PersistenceManager;

/**
 * Creates the history window ("deepGit") of a file or folder; it is null when the window may not
 * be opened (its license check fails).
 */
final class FileRevisionWindowFactory {
    private FileRevisionWindowFactory() {
    }

    /**
     * @param line     the zero-based line to show, null for none
     * @param revision the revision to start at, null for the working tree
     */
    @Nullable
    static DeepGitView create(@NotNull DataSource dataSource, @Nullable Integer line, @Nullable CommitId revision,
                              @NotNull PersistenceManager persistence) {
        final DeepGitView view = DeepGitView.create(persistence.getDeepGitContext());
        if (view != null) {
            view.openFile(dataSource.getRoot(), dataSource.getPath(), revision, line);
        }
        return view;
    }
}
