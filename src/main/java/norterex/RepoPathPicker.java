package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for a path inside the repository, e.g. the subtree a cherry-pick goes to; an empty entry
 * means the repository root.
 */
public final class RepoPathPicker {
    private RepoPathPicker() {
    }

    /**
     * @return the chosen path, or null when the user cancelled
     */
    @Nullable
    public static RepoPath pickPath(@Nullable RepoPath initial, @NotNull String title, @NotNull String message, @NotNull DialogParent parent) {
        final TextInputDialog dialog = new TextInputDialog(initial == null || initial.isRoot() ? "" : initial.getPath(), "sgRepoPathPick",
                "Path (empty for the repository root)", title, message, parent) {
            @Override
            protected void performRename(@NotNull String oldValue, @NotNull String newValue) throws ValidationException {
                if (!newValue.isEmpty() && !RepoPath.isValidPath(newValue)) {
                    throw new ValidationException("'" + newValue + "' is no valid path.");
                }
            }
        };
        if (dialog.open() != AbstractDialog.OK) {
            return null;
        }
        return dialog.getValue().isEmpty() ? RepoPath.ROOT : RepoPath.fromRelative(dialog.getValue());
    }
}
