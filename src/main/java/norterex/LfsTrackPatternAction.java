/*
 * Repository task that runs the LFS track command for one pattern and then reports the repository
 * as changed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LfsTrackPatternAction extends RepositoryTask {

    private final String pattern;

    public LfsTrackPatternAction(final FileNode node, final String pattern) {
        super(node);
        this.pattern = pattern;
    }

    @Override
    protected Result execute(@NotNull final DataSource source, @NotNull final RepositoryClientEnvironment env,
                             @NotNull final Output userInput, @NotNull final OperationChangeListener callback,
                             @NotNull final ProgressDisplay setting, @NotNull final ProgressMonitor monitor)
            throws OperationFailedException {
        final LfsCommands client = env.newLfsCommands();
        final CommandListener mode = userInput.getMode();
        client.track(pattern, mode);
        // The change is reported for the repository root with ChangeKind.ALL, so listeners treat
        // the whole repository as changed, not only the matched files. The null result carries
        // nothing back.
        callback.notifyChanged(new DataSourceImpl(source.getRepository(), RepoPath.ROOT),
                               ChangeKind.ALL, false);
        return null;
    }
}
