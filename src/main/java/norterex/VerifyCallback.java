package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The repository settings the executables of the preferences dialog are verified with: dialogs
 * open over the preferences dialog, and no repositories are involved.
 */
final class VerifyCallback implements RepoSettings {
    @NotNull
    private final PreferencesDialog dialog;

    VerifyCallback(@NotNull PreferencesDialog dialog) {
        this.dialog = dialog;
    }

    @NotNull
    @Override
    public DialogParent getDialogParent() {
        return Assertions.notNull(dialog.getDialogParent());
    }

    @NotNull
    @Override
    public Set getPaths() {
        return Collections.emptySet();
    }
}
