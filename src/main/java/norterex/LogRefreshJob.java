/*
 * Turns change notices for repository roots into refresh work, and runs commands and steps on a
 * task queue with client environments. createFinisher opens a refresh session up front and returns
 * a finisher. For each changed root, the finisher records what to refresh in a CommentGraph,
 * announces each change through FilterOperation, and always ends the session with the collected
 * graph. Without a file monitor it refreshes more broadly: the whole root when no entries are
 * known, otherwise the .git area plus every entry.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class LogRefreshJob extends AbstractTreeOperation implements FileTree, PreferencesModel {
  private static final JdkLogger LOG = Loggers.getLogger("norterex.log.refresh");

  private final RefreshSessionFactory refreshSessionFactory;
  private final ClientEnvironment viewFactory;
  private final RepoSettings settings;

  public LogRefreshJob(@NotNull TaskQueue queue, @NotNull ClientEnvironment viewFactory, @NotNull RepoSettings settings, @NotNull OutputSinkFactory owner, @NotNull RefreshSessionFactory refreshSessionFactory) {
    super(queue, settings, owner);
    // These checks run only after super(...) has already been handed the queue, settings and
    // owner.
    if (queue == null) {
      failNotNull(0);
    }
    if (viewFactory == null) {
      failNotNull(1);
    }
    if (settings == null) {
      failNotNull(2);
    }
    if (owner == null) {
      failNotNull(3);
    }
    if (refreshSessionFactory == null) {
      failNotNull(4);
    }

    this.viewFactory = viewFactory;
    this.settings = settings;
    this.refreshSessionFactory = refreshSessionFactory;
  }

  @Override
  protected JournalFinisher createFinisher(Set set, Command command) {
    // The context and session are taken once, when the finisher is built, and every later run of
    // the returned finisher shares them.
    SetDescriptor context = refreshSessionFactory.getContext();
    RefreshSession session = refreshSessionFactory.openSession(set);
    return (changes, journal, j) -> {
      // Only a ContextualCommand yields an operation; any other command passes null to finish.
      final RefreshOperation operation = (command instanceof ContextualCommand) ? ((ContextualCommand) command).createOperation(context) : null;
      final CommentGraph collected = CommentGraph.create();
      try {
        boolean fileMonitor = session.isFileMonitored();

        for (Path path : (Set<Path>) changes.getRoots()) {
          collected.addRoot(path);

          Set directoryEntries = changes.getEntries(path);

          if (!fileMonitor) {
            if (directoryEntries.isEmpty()) {
              // Don't know what to refresh, going to recursive
              LOG.debug("No file monitor, no refresh-paths, hence doing recursive refresh.");
              // With no monitor and no entries, the whole root is refreshed recursively and the
              // entry loop is skipped for this root.
              collected.add(path, new PathChange(RepoPath.ROOT, ChangeKind.RECURSIVE));
              FilterOperation.notifyChanged(path, ChangeKind.RECURSIVE);
              continue;
            } else {
              // We have list of refresh-paths,
              // but *do* also refresh ".git" area unconditionally
              LOG.debug("No file monitor, hence refreshing at least .git/-admin area.");
              // The graph stores .git relative to the root, while the notification gets it
              // resolved against the root.
              collected.add(path, new PathChange(LocalGitRepository.DOT_GIT, ChangeKind.RECURSIVE));
              FilterOperation.notifyChanged(RepoPath.resolveIn(path, LocalGitRepository.DOT_GIT), ChangeKind.RECURSIVE);
            }
          }

          for (ChangeEvent changeEvent : (Set<ChangeEvent>) directoryEntries) {
            // With a file monitor only added entries are kept; without one every entry is kept, on
            // top of the .git refresh above.
            if (changeEvent.isAdded() || !fileMonitor) {
              RepoPath node = changeEvent.getNode();
              ChangeKind kind = changeEvent.getKind();
              collected.add(path, new PathChange(node, kind));
              FilterOperation.notifyChanged(RepoPath.resolveIn(path, node), kind);
            }
          }
        }
      } finally {
        // Runs even when the loop throws, so the session always ends with whatever roots and
        // changes were gathered up to that point.
        session.finish(collected, operation);
      }
    };
  }

  /**
   * The work runs like a command, with the client environments this host prepares for commands.
   */
  @Override
  public void runTask(@NotNull ExecuteCallback callback) {
    scheduleCommand(callback::run);
  }

  /**
   * The step runs as an unnamed operation on no repository in particular.
   */
  @Override
  public void enqueue(@NotNull Step step) {
    // The step is queued under an empty task name marked hidden.
    schedule(new Operation() {
      @NotNull
      @Override
      public Set getRepositoryNames() {
        return Collections.emptySet();
      }

      @Override
      public Result execute(@NotNull Object provider, @NotNull Output output, @NotNull OperationChangeListener listener,
                            @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        // The provider is cast to ClientEnvironmentFactory, so whatever the host passes here must
        // be one.
        return step.run((ClientEnvironmentFactory) provider, output, output.getMode(), monitor);
      }
    }, new TaskName("").setHidden(true));
  }

  protected ClientEnvironmentFactory createDefaultView(ArgumentCommand command) {
    // The command is ignored, and the full-refresh flag is always false here.
    return new ClientEnvironments(viewFactory, false, settings.getDialogParent());
  }

  @Override
  protected ClientEnvironmentFactory prepareInput(Command command) {
    // The flag is true only for a FullRefreshCommand; for example, a plain ArgumentCommand gets
    // false.
    return new ClientEnvironments(viewFactory, command instanceof FullRefreshCommand, settings.getDialogParent());
  }

  @Override
  protected Object prepareArgument(ArgumentCommand command) {
    return createDefaultView(command);
  }

  // @formatter:off
  private static void failNotNull(int i) {
    // Code i is the parameter position, 0 to 4, reported as the same digit; any other code reports
    // 0.
    String str = "Argument %s for @NotNull parameter must not be null";
    Object[] objArr = new Object[1];
    switch (i) {
      case 1: {
        objArr[0] = "1";
        break;
      }
      case 2: {
        objArr[0] = "2";
        break;
      }
      case 3: {
        objArr[0] = "3";
        break;
      }
      case 4: {
        objArr[0] = "4";
        break;
      }
      default: {
        objArr[0] = "0";
        break;
      }
    }
    throw new IllegalArgumentException(String.format(str, objArr));
  }
}
