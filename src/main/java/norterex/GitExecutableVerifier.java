/*
 * Runs in the background to check a chosen Git executable and returns a Result that the caller
 * applies with a handler. The detected version selects one of three outcomes: an error dialog, a
 * confirmation for an outdated version, or direct acceptance. Acceptance stores the executable and
 * the relaxed flag in the setup and then runs onSuccess, so the wizard only proceeds once accept
 * runs.
 */
package norterex;

import java.nio.file.Path;

import com.miratra.git.core.executable.CgGitExecutable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks the chosen Git executable by its version: a failure is shown, an outdated version must be
 * confirmed unless the check is relaxed. A usable executable is taken into the setup, then the
 * wizard goes on.
 */
final class GitExecutableVerifier implements ProgressRunnable {

    @NotNull
    private final Path executable;
    private final boolean relaxedVersionCheck;
    @NotNull
    private final GitSetup setup;
    @NotNull
    private final Runnable onSuccess;
    @NotNull
    private final BackgroundContext settings;
    @NotNull
    private final DialogCallback callback;

    GitExecutableVerifier(@NotNull Path executable, boolean relaxedVersionCheck, @NotNull GitSetup setup, @NotNull Runnable onSuccess,
                          @NotNull BackgroundContext settings, @NotNull DialogCallback callback) {
        this.executable = executable;
        this.relaxedVersionCheck = relaxedVersionCheck;
        this.setup = setup;
        this.onSuccess = onSuccess;
        this.settings = settings;
        this.callback = callback;
    }

    @NotNull
    static CgGitExecutable createGit(@NotNull Path executable, @NotNull BackgroundContext settings, @NotNull DialogParent parent) {
        return GitExecutableFactory.createExecutable(executable, settings, parent);
    }

    static boolean isSupportedVersion(@NotNull String version) {
        return GitExecutableFactory.isSupportedVersion(version);
    }

    @Nullable
    @Override
    public Result run(@NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) {
        final DialogParent parent = callback.getDialogParent();
        // A null version covers both an executable that could not be run and one that reported no
        // version.
        final String version = CgGitExecutable.detectGitVersion(executable, settings);
        if (version == null) {
            return handler -> Dialogs.showError("sgSetupVerifyingGitExecutableFailed", SetupTexts.getExecutableTitle(),
                    "Failed to verify the Git executable.",
                    "'" + executable + "' could not be run or did not report its version.", false, handler);
        }
        // A relaxed check skips the comparison. Otherwise a version equal to the minimum passes,
        // since the comparison only needs a result of at least zero.
        if (!relaxedVersionCheck && !isSupportedVersion(version)) {
            return handler -> {
                if (Dialogs.confirm("sgSetupGitVersionOutdated", "Git version is outdated", "Do you want to proceed anyway?",
                        "The specified Git executable is quite old and not recommended anymore as there are some known problems with this version.\n\n"
                                + "Please update your Git installation to at least version " + GitExecutableFactory.minimumVersion + ".",
                        "Proceed", true, parent != null ? parent : handler)) {
                    // Declining leaves the setup unchanged and does not run onSuccess.
                    accept();
                }
            };
        }
        // Acceptance is deferred into the returned result, so nothing in the setup changes while
        // run itself executes.
        return handler -> accept();
    }

    private void accept() {
        setup.setExecutable(executable, relaxedVersionCheck);
        onSuccess.run();
    }
}
