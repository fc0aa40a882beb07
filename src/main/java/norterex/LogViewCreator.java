/*
 * Builds a log model for a path of a repository and opens it, either directly through open or as
 * an operation whose execute returns a result that opens the model later. createLogView does the
 * repository work under one lease, updates the branch cache after the lease is closed, and creates
 * the model through ResourceManager.call. A path with no file log at the head commit produces an
 * error dialog and a null model, which both callers turn into no window.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogViewCreator extends AbstractContextOperation {
  @Nullable
  public static LogModel createLogView(RepoRef repoRef, @NotNull RevisionSpec revisionSpec, ContextFactory contextFactory, HistoryContext historyContext, @NotNull ProgressDisplay executionContext, @NotNull ProgressMonitor cancelToken, @NotNull DialogParent languageChoice) throws GitException {
    LogGit.debug("Log " + repoRef);
    LogHistoryProvider historyProvider = new LogHistoryProvider(contextFactory, languageChoice);
    // The stored roots settings of the repository seed the chooser selection below.
    RootsSettings chooserContext = historyContext.getBranches().get(repoRef.getRepository()).getContext();
    ChooserSelection selection = new ChooserSelection();
    // The lease is opened in mode 0 and closed in the finally block on every path, including the
    // early return for a missing path.
    RepoLease handle = contextFactory.open(repoRef.getRepository(), 0, languageChoice);
    FileLog fileLog;
    BranchCache chooser;
    try {
      LocalHgRepository repository = handle.getRepository();
      CommitId head = BranchCache.findHeadCommit(repository);
      // The file log is looked up at the head commit; null means the path does not exist there.
      fileLog = repository.getFileLog(repoRef.getPath(), head);
      if (fileLog == null) {
        String message = "Path '" + PathFormatter.format(repoRef.getPath()) + "' not found.";
        Dialogs.showError("shLogPathNotFound", "Log", message, "The specified path does not exist in the repository.", false, languageChoice);
        return null;
      }
      chooser = new BranchCache(repoRef.getRepository(), repoRef.getPath(), revisionSpec.getRevision());
      chooser.load(handle, executionContext);
      selection.apply(chooser.getView(), chooserContext, null);
    } finally {
      handle.close();
    }
    CommitMatchFilter listener = new CommitMatchFilter(null);
    // This runs after the lease is closed; the update uses the history provider, which opens its
    // own leases, and maps graph nodes to ref sets through the selection.
    chooser.update(new LogEntryMapper(selection), Collections.emptySet(), historyProvider, listener, Processor.defaultProcessor(), executionContext, cancelToken);
    // The model is built through ResourceManager.call and its result is cast back to LogModel.
    return (LogModel) ResourceManager.call(() -> {
      return new LogModel(repoRef.getPath(), fileLog, chooser, historyContext, historyProvider, selection);
    });
  }

  /**
   * Loads the log of the path and opens it in a new window, which is returned; null when the path
   * has no file log at HEAD (an error was shown then).
   */
  @Nullable
  public static HgLogView open(RepoRef repoRef, @NotNull RevisionSpec revisionSpec, ContextFactory contextFactory, HistoryContext historyContext, @NotNull ProgressDisplay executionContext, @NotNull ProgressMonitor cancelToken, @NotNull DialogParent languageChoice) throws GitException {
    LogModel model = createLogView(repoRef, revisionSpec, contextFactory, historyContext, executionContext, cancelToken, languageChoice);
    return model != null ? ResourceManager.call(() -> model.open(true)) : null;
  }

  private final RepoRef repositoryHandle;
  private final RevisionSpec revision;
  private final ContextFactory cache;
  private final HistoryContext path;

  /**
   * The fields keep the constructor arguments for execute, which runs the same createLogView flow.
   */
  public LogViewCreator(RepoRef repoRef, @NotNull RevisionSpec revisionSpec, ContextFactory contextFactory, HistoryContext historyContext, @NotNull RepoSettings settings) {
    super(settings);
    repositoryHandle = repoRef;
    revision = revisionSpec;
    cache = contextFactory;
    path = historyContext;
  }

  @Override
  public Result execute(@NotNull ProgressDisplay executionContext, @NotNull ProgressMonitor cancelToken, @NotNull DialogParent languageChoice) throws GitException {
    LogGit.debug("Log " + repositoryHandle);
    LogModel model = createLogView(repositoryHandle, revision, cache, path, executionContext, cancelToken, languageChoice);
    if (model == null) {
      // The missing-path error has already been shown.
      return choice -> {
      };
    }
    return choice -> {
      // The missing-path case returns above, so it does not show this info as well.
      if (model == null) {
        Dialogs.showInfo("shLogNoLogInformation", "Log", "No log information available.", "Probably you are on the initial revision.", false, choice);
        return;
      }
      model.open(true);
    };
  }
}
