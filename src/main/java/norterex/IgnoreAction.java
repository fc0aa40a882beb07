/*
 * Adds the selected files of a file node to the .gitignore at the repository root as a scheduled
 * job. Both isEnabled and perform require a file node. perform collects the selected paths and
 * hands them to a step that loads the ignore file, adds one entry per path, removes duplicates and
 * saves it.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Ignore: adds the selected files to the .gitignore file of the repository root.
 */
public final class IgnoreAction extends AbstractRepoAction {
    public IgnoreAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        // Enabled only with a file node and at least one selected file.
        return node != null && context.getFileSelection().hasFiles();
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null) {
            // Without a file node nothing is scheduled and the user sees no message.
            return;
        }
        final List<String> paths = ActionWrapper.selectedPaths(context);
        // The paths are taken now and captured by the step, which runs later with the environment
        // the scheduler supplies.
        ActionWrapper.schedule(view, node, "Ignore", ChangeKind.FILES, ignore(paths));
    }

    /** The job's step: each file's path is added to the repository's top .gitignore. */
    @NotNull
    static ActionWrapper.GitStep ignore(@NotNull List<String> paths) {
        return (environment, listener, options) -> {
            final Path ignoreFile = environment.getRepositoryPath().resolve(".gitignore");
            try {
                final IgnoreFile file = IgnoreFile.load(ignoreFile);
                for (String path : paths) {
                    // The leading slash anchors the entry at the repository root, so "src/a.txt"
                    // becomes "/src/a.txt".
                    file.addEntry(IgnorePattern.ofLiteral("/" + path));
                }
                file.removeDuplicates();
                file.save();
            } catch (IOException e) {
                // A failure to load or save is rethrown as OperationFailedException naming the
                // ignore file.
                throw new OperationFailedException("Could not write " + ignoreFile + ".", e);
            }
        };
    }
}
