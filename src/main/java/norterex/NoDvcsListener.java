package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the executable preferences when the user chose "Open Preferences" in the no-Git prompt.
 */
final class NoDvcsListener implements DialogResultHandler {
    @NotNull
    private final MainFrameController controller;
    @NotNull
    private final DialogParent parent;

    NoDvcsListener(@NotNull MainFrameController controller, @NotNull DialogParent parent) {
        this.controller = controller;
        this.parent = parent;
    }

    @Override
    public void handleOption(int option) {
        if (option == ConfirmDialog.OK) {
            controller.context.getCommandRegistry().openCategory(PreferenceCategory.EXECUTABLE, parent);
        }
    }
}
