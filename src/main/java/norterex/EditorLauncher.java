package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Starts the background work of an editor dialog; what the work produces goes into the dialog's
 * editor as long as the dialog is open.
 */
class EditorLauncher {
    @NotNull
    final DialogParent dialog;

    EditorLauncher(@NotNull DialogParent dialog) {
        this.dialog = dialog;
    }
}
