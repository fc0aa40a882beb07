/*
 * Updates a repository's submodules with JGit. It optionally initializes the given or all
 * submodules, updates them, reports each updated path to the output's listener, and, when
 * recursive, repeats the whole process inside each updated submodule. Cancellation comes from the
 * caller's progress monitor and is checked both by JGit and before each nested submodule.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.SubmoduleInitCommand;
import org.eclipse.jgit.api.SubmoduleUpdateCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.EmptyProgressMonitor;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.submodule.SubmoduleWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Updates the submodules of a repository to the commits its HEAD records, cloning missing ones.
 */
public final class RepoUpdater {

    private RepoUpdater() {
    }

    /**
     * @param affected  the submodules to update, null for all
     * @param recursive whether the submodules of updated submodules are updated as well
     * @param force     whether submodules that are not initialized yet are initialized first
     */
    public static void update(@NotNull RootedRepository repository, @NotNull RepositoryPaths paths, @Nullable Collection<RepoPath> affected,
                              boolean recursive, @NotNull PathFilter filter, boolean force, @NotNull Output output,
                              @NotNull OperationChangeListener listener, @NotNull RepoContext context, @NotNull ProgressDisplay options,
                              @NotNull ProgressMonitor monitor) throws OperationFailedException {
        // The Git handle is closed by try-with-resources, and both JGit and I/O failures reach the
        // caller as a single OperationFailedException.
        try (Git git = Git.open(repository.getPath().toFile())) {
            update(git, affected, recursive, force, output.getMode(), options, monitor);
        } catch (IOException | GitAPIException e) {
            throw new OperationFailedException("Updating the submodules failed.", e);
        }
    }

    private static void update(@NotNull Git git, @Nullable Collection<RepoPath> affected, boolean recursive, boolean force,
                               @NotNull CommandListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor)
            throws IOException, GitAPIException {
        // Reports no progress and only forwards the caller's cancellation, so JGit can stop the
        // update midway.
        final EmptyProgressMonitor cancellation = new EmptyProgressMonitor() {
            @Override
            public boolean isCancelled() {
                return monitor.isCancelled();
            }
        };

        // When no paths are added, JGit's init and update commands cover every submodule, which is
        // how a null affected collection means all.
        if (force) {
            final SubmoduleInitCommand init = git.submoduleInit();
            if (affected != null) {
                for (final RepoPath path : affected) {
                    init.addPath(path.getUnrootedPath());
                }
            }
            init.call();
        }

        final SubmoduleUpdateCommand update = git.submoduleUpdate().setProgressMonitor(cancellation);
        if (affected != null) {
            for (final RepoPath path : affected) {
                update.addPath(path.getUnrootedPath());
            }
        }
        options.setText("Updating submodules");
        // The returned collection holds the paths of the submodules the update touched; only these
        // are reported and, below, recursed into.
        final Collection<String> updated = update.call();
        for (final String path : updated) {
            listener.info("Updated submodule " + path);
        }

        // Without recursion, only this repository's own submodules are updated.
        if (!recursive) {
            return;
        }
        final List<String> nested = new ArrayList<>(updated);
        for (final String path : nested) {
            // Cancellation ends the remaining nested updates quietly, without an exception.
            if (monitor.isCancelled()) {
                return;
            }
            // A null repository means the submodule has no repository to open, so it is skipped;
            // an opened one is closed after its update.
            try (Repository submodule = SubmoduleWalk.getSubmoduleRepository(git.getRepository(), path)) {
                if (submodule != null) {
                    try (Git submoduleGit = new Git(submodule)) {
                        // Passing null updates every submodule of the nested repository, and
                        // recursive stays true so the walk goes to any depth with the same force
                        // setting.
                        update(submoduleGit, null, true, force, listener, options, monitor);
                    }
                }
            }
        }
    }
}
