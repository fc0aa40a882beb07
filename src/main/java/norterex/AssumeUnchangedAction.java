/*
 * Toggles git's assume-unchanged bit for the selected files. It first reads the index through JGit
 * to see whether every path already has the bit set. It then runs git update-index in a scheduled
 * job, clearing the bit on all paths if so and setting it on all of them otherwise.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * Assume Unchanged: marks the selected files, or clears the mark when all of them have it already.
 */
public final class AssumeUnchangedAction extends AbstractRepoAction {
    public AssumeUnchangedAction(@NotNull RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        return node != null && context.getFileSelection().hasFiles();
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        // Guards on its own rather than relying on isEnabled having been checked.
        if (node == null) {
            return;
        }
        // The paths are taken now, so the job works on the selection as it was when the action
        // ran.
        final List<String> paths = ActionWrapper.selectedPaths(context);
        ActionWrapper.schedule(view, node, "Assume Unchanged", ChangeKind.FILES, (environment, listener, options) -> {
            boolean allSet = true;
            // Try-with-resources closes the repository before git runs.
            try (Repository repository = new FileRepositoryBuilder()
                    .findGitDir(environment.getRepositoryPath().toFile()).build()) {
                final DirCache index = repository.readDirCache();
                for (String path : paths) {
                    final DirCacheEntry entry = index.getEntry(path);
                    // A path missing from the index, e.g. an untracked file, counts as unmarked.
                    // With one marked and one unmarked path, allSet ends false, so both get
                    // marked.
                    allSet = allSet && entry != null && entry.isAssumeValid();
                }
            } catch (IOException e) {
                throw new OperationFailedException("Could not read the index.", e);
            }
            final List<String> args = new ArrayList<>();
            args.add(allSet ? "--no-assume-unchanged" : "--assume-unchanged");
            // The separator makes git read every following argument as a path, even one that
            // starts with a dash.
            args.add("--");
            args.addAll(paths);
            ActionWrapper.runGit(environment, listener, "update-index", args);
        });
    }
}
