/*
 * Background step that reads the repository's core.ignorecase setting and returns a result that
 * opens LfsTrackDialog for the selected files. The dialog's callback, LfsTrackJob, gets this task
 * as its owner.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

class LfsTrackTask implements ExecuteCallback<ClientEnvironmentFactory> {

    final FileNode file;
    final Collection files;
    final LfsSelectedFilesAction outer;

    LfsTrackTask(final LfsSelectedFilesAction owner, final FileNode file, final Collection files) {
        outer = owner;
        this.file = file;
        this.files = files;
    }

    @Override
    public Result run(
            @NotNull final ClientEnvironmentFactory factory, @NotNull final ProgressDisplay userInput,
            @NotNull final ProgressMonitor monitor, @NotNull final DialogParent parentShell) {
        // The pattern check follows the repository's core.ignorecase setting.
        final boolean ignoreCase;
        // Try-with-resources closes the client environment before the dialog opens. A missing
        // setting reads as false.
        try (RepositoryClientEnvironment env = factory.createClientEnvironment(file)) {
            final GitRepository config = env.getRepositoryHandle().getGitRepo();
            ignoreCase = LocalGitRepository.getBooleanConfig(config, "core", "ignorecase", false);
        }

        // The fields are copied into locals that the returned lambda captures; the lambda runs
        // later with its own dialog parent.
        final Collection collection = files;
        final FileNode node = file;
        return dialogParent -> {
            final LfsTrackDialog dialog = new LfsTrackDialog(collection, ignoreCase, dialogParent);
            dialog.open(new LfsTrackJob(this, dialog, node));
        };
    }
}
