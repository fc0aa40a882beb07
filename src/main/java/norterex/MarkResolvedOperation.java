/*
 * Marks files that may belong to several repositories as resolved. The constructor copies the list
 * and hands the distinct repositories, in order of first appearance, to the base operation. In
 * process, the files under the given root go to that repository's resolver. When the provider is a
 * client environment factory, execute instead stages each file with git add and reports each
 * attempt to the change listener.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Marks conflicted files as resolved ("hg resolve --mark"), per repository; in Git by staging them.
 */
final class MarkResolvedOperation extends RepositorySetOperation {
    private final List files;

    MarkResolvedOperation(@NotNull List files) {
        super(repositoriesOf(files));
        // Copied, so later changes to the caller's list do not change what is resolved. Every
        // element must be a DataSource, or the casts below fail.
        this.files = new ArrayList(files);
    }

    @Override
    protected void process(@NotNull DataSource root, @NotNull RepositorySession context, @NotNull Output output,
            @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay opts, @NotNull ProgressMonitor monitor)
            throws OperationFailedException {
        final List<RepoPath> paths = new ArrayList<>();
        for (Object file : files) {
            final DataSource source = (DataSource) file;
            // Files of other roots are left out of this call.
            if (source.getRoot().equals(root.getRoot())) {
                paths.add(source.getPath());
            }
        }
        logger.info("Resolve " + root + " " + paths);
        // With no file under this root the log line is still written, but the resolver is not
        // called.
        if (paths.isEmpty()) {
            return;
        }
        context.getResolver().resolveFiles(paths, output.getMode(), opts);
    }

    /**
     * In a Git window the queue hands the client environments: there a file is marked resolved by
     * staging its working tree content, as Resolve does.
     */
    @Override
    public Result execute(@NotNull Object provider, @NotNull Output output, @NotNull OperationChangeListener changeListener,
                          @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        if (!(provider instanceof ClientEnvironmentFactory)) {
            return super.execute(provider, output, changeListener, options, monitor);
        }
        for (Object file : files) {
            final DataSource source = (DataSource) file;
            boolean success = false;
            try (RepositoryClientEnvironment environment = ((ClientEnvironmentFactory) provider).createClientEnvironment(source.getRepository())) {
                // The "--" keeps a path that starts with '-' from being read as an option.
                ActionWrapper.runGit(environment, output.getMode(), "add", Arrays.asList("--", source.getPath().getUnrootedPath()));
                success = true;
            } finally {
                // Also runs when git fails, reporting success false before the exception
                // propagates and stops the remaining files.
                changeListener.notifyChanged(source, ChangeKind.MODIFIED, success);
            }
        }
        return null;
    }

    @NotNull
    private static Set repositoriesOf(@NotNull List files) {
        // Drops repeated repositories but keeps the order in which they first appear.
        final Set repositories = new LinkedHashSet();
        for (Object file : files) {
            repositories.add(((DataSource) file).getRepository());
        }
        return repositories;
    }
}
