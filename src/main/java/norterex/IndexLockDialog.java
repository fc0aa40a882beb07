/*
 * The notification body is rendered as the label, an explanation, a delete button, a separator and
 * a remind-later action. performAction handles only the delete command itself and passes every
 * other command to the superclass.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells that a repository's index is locked (.git/index.lock exists) and offers to delete the
 * lock file, e.g. after a Git process crashed.
 */
final class IndexLockDialog extends AppNotification {
    /**
     * Command string that links the delete button added in execute to the check in performAction.
     */
    private static final String DELETE = "delete-lock";

    @NotNull
    final MainFrameController controller;
    @NotNull
    private final Path lockFile;

    IndexLockDialog(@NotNull MainFrameController controller, @NotNull String groupId, @Nullable String instanceId, @NotNull String label,
                    @NotNull Icon type, @Nullable NoticePlace target, boolean dismissible, @NotNull NodeListener manager,
                    @NotNull Path lockFile) {
        super(groupId, instanceId, label, type, target, dismissible, manager);
        this.controller = controller;
        this.lockFile = lockFile;
    }

    @Override
    public void execute(@NotNull Renderer renderer) {
        renderer.text(getLabel());
        renderer.blankLines(1);
        renderer.text("If no Git process is running for it any more, the lock file can be deleted.");
        renderer.blankLines(2);
        addAction("Delete Lock File", DELETE, renderer);
        addSeparator(renderer);
        addRemindLaterAction(renderer);
    }

    @Override
    public void performAction(@NotNull String command) {
        if (!DELETE.equals(command)) {
            super.performAction(command);
            return;
        }
        try {
            // deleteIfExists treats a lock file that is already gone as success rather than an
            // error.
            Files.deleteIfExists(lockFile);
            // After deletion the dismissed flag is cleared before the state change is sent.
            setDismissed(false);
            notifyState(1);
        } catch (IOException e) {
            // On failure the error is logged and shown over the active window, and the
            // notification's state is left as it was.
            MainFrameController.logger.error("Could not delete " + lockFile, e);
            Dialogs.showError("sgIndexLockDelete", "Index Lock", "The file " + lockFile + " could not be deleted.", e.getMessage(), false,
                              ResourceManager.getInstance().getActiveWindow());
        }
    }
}
