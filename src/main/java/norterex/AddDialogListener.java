/*
 * Handles the closing of the add dialog. For a non-negative option it reads the dialog's selection
 * and passes it to the handler's controller when it has paths.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the files the user chose once the add dialog is confirmed.
 */
final class AddDialogListener implements DialogResultHandler {
    @NotNull
    private final AddResultHandler handler;
    @NotNull
    private final AddDialog dialog;

    AddDialogListener(@NotNull AddResultHandler handler, @NotNull AddDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void handleOption(int option) {
        // A negative option returns without reading the dialog.
        if (option < 0) {
            return;
        }
        final AddSelection selection = dialog.getSelection();
        // A null selection, or one with no paths, is skipped, so addFiles is never called with
        // nothing to add.
        if (selection != null && !selection.getPaths().isEmpty()) {
            handler.controller.addFiles(selection);
        }
    }
}
