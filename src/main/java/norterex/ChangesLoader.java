/*
 * Configures the generic file-compare base for the changes view. File access, app context, compare
 * settings and the listener registry come from the RepoInfo, together with a new conflict marker
 * detector, an empty map and empty usage stats. Conflict solving is handed to
 * ConflictResolveListener.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public final class ChangesLoader extends AbstractFileCompare implements CommitLog {
    public ChangesLoader(@NotNull RepoInfo repoInfo, @NotNull ContextProvider contextProvider, @NotNull CompareSettingsProvider actionHost, @NotNull ViewRefresher refresher, @NotNull WindowContext runner, CompareHandlerBase contentProvider, @NotNull FileAccess settings, @NotNull CommandRunner viewState, @NotNull RepositoryLevelServices repoContext, @NotNull ToolConfig toolConfig) {
        super(actionHost, contextProvider, new ConflictMarkerDetector(), refresher, runner, contentProvider, settings, repoInfo.getFileAccess(), repoInfo.getAppContext(), toolConfig, repoInfo.getCompareSettings(), repoInfo.getListenerRegistry(), repoContext, viewState, Collections.emptyMap(), UsageStats.createEmpty());
    }

    @Override
    protected ConflictSolverFactory createConflictSolver(DataSource document, OperationHost parent) {
        return new ConflictResolveListener(document, parent);
    }

    @Override
    protected ComparedFile withRevision(@NotNull ComparedFile input, @NotNull RevisionRef revision) {
        // Builds a copy of the input in which only the RevisionRef changes. The label is kept, and
        // the existing file handle is reused, so the file is not read again.
        return new CompareSide(input.getPathName(), input.getLocalPath(), input.getPath(), input.getLabel(), revision, input.getContent(), input.getFileHandle(), input.getFile());
    }
}
