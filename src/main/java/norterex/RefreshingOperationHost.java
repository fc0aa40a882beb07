/*
 * Builds the finisher that refreshes repository models after a command. Creating it stops the
 * refresh of each registered model that has a key root among the changed paths, and maps key roots
 * to keys. Running it turns the reported changes per path into path changes per model and adds the
 * pending paths of the stopped models. For each affected model it then tells the use listener
 * about every key and passes the model's paths to the batch listener, and finally flushes the
 * filter notifications.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class RefreshingOperationHost extends AbstractTreeOperation {

  private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.command.refresh");
  private final RefreshBatchListener refresher;
  private final ModelRegistry modelRegistry;
  private final RefreshControllerManager modelStore;
  private final RepositoryUseListener changeTracker;

  protected RefreshingOperationHost(@NotNull ExecContext context, @NotNull RepoSettings settings,
                            RefreshBatchListener refresher,
                            @NotNull TaskQueue queue,
                            @NotNull ModelRegistry modelRegistry,
                            @NotNull RefreshControllerManager modelStore,
                            @NotNull RepositoryUseListener changeTracker) {
    super(queue, settings, context);
    this.refresher = refresher;
    this.modelRegistry = modelRegistry;
    this.modelStore = modelStore;
    this.changeTracker = changeTracker;
  }

  @Override
  protected JournalFinisher createFinisher(final Set changedPaths, final Command command) {

    // The root-to-key map is built here, when the finisher is created, not each time the finisher
    // runs.
    final List<RefreshableRepositoryModel> models = modelRegistry.getModels();
    final CommentGraph nodeNames = collectRefreshPaths(models);
    final List<RefreshableRepositoryModel> stoppedModels = new ArrayList<RefreshableRepositoryModel>();
    for (final RefreshableRepositoryModel currentModel : models) {
      final Set<Path> paths = new HashSet<Path>();
      for (ModelRepositoryKey report : (Collection<ModelRepositoryKey>) currentModel.getKeys()) {
        paths.add(report.getRoot());
      }
      // A model is stopped when any of its key roots is among the changed paths, and remembered so
      // that its pending paths are picked up in the leftovers loop.
      if (CollectionUtils.intersects(paths, changedPaths)) {
        modelStore.stopRefresh(currentModel);
        stoppedModels.add(currentModel);
      }
    }

    return (changedReports, exec, progress) -> {
      boolean canRefresh = modelStore.canRefresh(models);

      final CommentGraph refreshGraph = CommentGraph.createLinked();
      for (Path affectedPath : (Set<Path>) changedReports.keySet()) {
        for (ModelRepositoryKey oldReport : (Set<ModelRepositoryKey>) nodeNames.get(affectedPath)) {
          RefreshableRepositoryModel model = Assertions.checkNotNull(oldReport.getModel());
          // Each key rooted at a reported path gets its resolved root as a SINGLE change, whatever
          // events follow.
          refreshGraph.put(model, new PathChange(oldReport.resolveKey(RepoPath.ROOT), ChangeKind.SINGLE));
          final Set<ChangeEvent> changeEvents = (Set<ChangeEvent>) changedReports.get(affectedPath);
          // When canRefresh is false and the path has no events, the whole model is marked
          // RECURSIVE from ROOT and the event loop is skipped.
          if (!canRefresh && changeEvents.isEmpty()) {
            LOG.info("No file monitor, no refresh-paths, hence doing recursive refresh.");
            refreshGraph.put(model, new PathChange(RepoPath.ROOT, ChangeKind.RECURSIVE));
            FilterOperation.notifyChanged(affectedPath, ChangeKind.RECURSIVE);
            continue;
          }
          for (ChangeEvent report : changeEvents) {
            // When canRefresh holds, only added events are recorded; otherwise every event is. For
            // example, an event whose isAdded is false yields a PathChange only when canRefresh is
            // false.
            if (report.isAdded() || !canRefresh) {
              RepoPath path = oldReport.resolveKey(report.getNode());
              ChangeKind changeKind = report.getKind();
              refreshGraph.put(model, new PathChange(path, changeKind));
              FilterOperation.notifyChanged(RepoPath.resolveIn(affectedPath, path), changeKind);
            }
          }
        }
      }

      // look for leftovers
      for (final RefreshableRepositoryModel stoppedModel : stoppedModels) {
        Set<PathChange> pendingPaths = modelStore.getPendingPaths(stoppedModel);
        // Null means modelStore no longer knows the model, so its leftovers are skipped and the
        // rest of the run goes on.
        if (pendingPaths == null) {
          LOG.info("Model " + stoppedModel.getPath() + " not registered anymore; probably project has already been closed.");
          continue;
        }
        refreshGraph.addPaths(stoppedModel, pendingPaths);
      }

      // continue update
      for (final RefreshableRepositoryModel model : (Set<RefreshableRepositoryModel>) refreshGraph.keySet()) {

        // The use listener hears of every key of a model before the batch listener gets that
        // model's paths.
        for (final ModelRepositoryKey report : (Collection<ModelRepositoryKey>) model.getKeys()) {
          changeTracker.handle(report);
        }

        Set<PathChange> paths = (Set<PathChange>) refreshGraph.get(model);
        // Logs the set itself when it has fewer than 10 entries, else only its size, e.g. "25
        // paths".
        LOG.debug("Post-command refresh for " + (paths.size() < 10 ? paths : paths.size() + " paths") + " for " + model.getPath());
        refresher.onRefreshFinished(model, paths);
      }
      FilterOperation.flush();
    };

  }

  /**
   * Maps each key root to the keys of all models rooted there, so several keys may share a root.
   * It iterates a copy of each model's keys.
   */
  private static CommentGraph collectRefreshPaths(List models) {
    CommentGraph nodeNames = CommentGraph.create();
    for (Iterator iterator = models.iterator(); iterator.hasNext(); ) {
      RefreshableRepositoryModel model = (RefreshableRepositoryModel) iterator.next();
      for (final ModelRepositoryKey entry : new ArrayList<ModelRepositoryKey>(model.getKeys()))
        nodeNames.put(entry.getRoot(), entry);
    }

    return nodeNames;
  }

}
