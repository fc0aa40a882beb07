/*
 * Checks that the configured Mercurial executable reports a version from 4.7 up to
 * ExecutableCheck.NEXT_VERSION. executeCommand runs the check only when the gate allows it. On
 * failure it shows an error dialog, opens the executable preferences on the UI thread, re-opens
 * the gate and throws GitException. checkExecutable runs the same validation for a path directly.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

public final class HgVersionCheckCommand implements HgExecutableCheck {
    private final BooleanFlag gate;
    private final TaskRunner notifier;
    private final DialogParent notificationRoot;

    public static void checkExecutable(Path path, BackgroundContext repository) throws OperationFailedException {
        // Uses reload false, unlike executeCommand, and throws OperationFailedException straight to the
        // caller without a dialog.
        HgVersionCheckCommand.validateExecutable(new ExecutableCheck(path, repository), false);
    }

    public HgVersionCheckCommand(BooleanFlag gate, TaskRunner notifier, @Nullable DialogParent notificationRoot) {
        this.gate = gate;
        this.notifier = notifier;
        this.notificationRoot = notificationRoot;
    }

    @Override
    public void executeCommand(final ExecutableCheck check) throws GitException {
        // If updating the gate to false reports false, no check runs at all; on failure the gate
        // is set back to true later on the UI thread, so a later call can check again.
        if (!this.gate.update(false)) {
            return;
        }

        try {
            HgVersionCheckCommand.validateExecutable(check, true);
        } catch (final OperationFailedException exception) {
            final OperationFailedException gitException = exception;
            // The dialog and the preference page are shown only when a notification root was
            // given, but the gate is re-opened and GitException is thrown either way.
            if (this.notificationRoot != null) {
                ErrorDialogs.show(gitException, true, this.notificationRoot);
            }

            ResourceManager.runOnUiThread(() -> {
                if (this.notificationRoot != null) {
                    this.notifier.openCategory(PreferenceCategory.EXECUTABLE, this.notificationRoot);
                }

                this.gate.update(true);
            });
            // The new GitException carries no message and does not chain the
            // OperationFailedException.
            throw new GitException();
        }
    }

    private static void validateExecutable(ExecutableCheck check, boolean reload) throws OperationFailedException {
        // A null version means the executable gave no usable version and is reported as not being
        // a Mercurial executable.
        String version = check.getVersion(reload);
        if (version == null) {
            throw new OperationFailedException("Mercurial executable is not valid.", "'" + check.getExecutablePath() + "' seems to be no valid Mercurial executable. Mercurial version 4.7 to 4.7.x is required.");
        }
        // Example: version "4.6" is less than "4.7", so tooOld is true and the "too old" message
        // is thrown; a version above NEXT_VERSION gets the "not yet supported" message; anything
        // in between is marked valid.
        boolean tooOld = ToolVersion.isLessThan(version, "4.7");
        boolean tooNew = ToolVersion.isGreaterThan(version, ExecutableCheck.NEXT_VERSION);
        if (!tooOld && !tooNew) {
            check.markValid();
        } else {
            String message = tooOld ? "Mercurial executable is too old." : "Mercurial executable is not yet supported.";
            throw new OperationFailedException(message, "'" + check.getExecutablePath() + "' is of version " + version + ", but version 4.7 to 4.7.x is required.");
        }
    }
}
