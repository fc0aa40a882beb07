/*
 * Gathers staged files inside a client environment and defers applying them. collect opens the
 * environment and runs doCollect to fill the shared builder. It then returns a callback that
 * builds the change set and hands it to applyChanges with the dialog parent. Subclasses that
 * extend doCollect must call it to populate the builder.
 */
package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the staged changes of a repository, pairing added and removed
 * files as moves if change detection is enabled, and returns a result which
 * passes them to {@linkplain #applyChanges apply}.
 */

public abstract class StagedChangesTask implements ExecuteCallback {
  /**
   * This single builder is filled by doCollect and read when the result is applied; it is never
   * reset, so a second collect adds to the same list.
   */
  private final SimpleChangeListBuilder collector;
  private final RootedRepository repoHandle;
  private final ScanSettings config;

  protected abstract void applyChanges(@NotNull ChangeSet changes, DialogParent dialog);

  protected StagedChangesTask(@NotNull RootedRepository repoHandle, @NotNull ScanSettings config) {
    this.collector = new SimpleChangeListBuilder();
    this.repoHandle = repoHandle;
    this.config = config;
  }

  public final Result collect(@NotNull ClientEnvironmentFactory factory, @NotNull ProgressMonitor monitor, @NotNull ProgressMonitor context, @NotNull DialogParent dialog) throws OperationFailedException {
    try (RepositoryClientEnvironment env = factory.createClientEnvironment(repoHandle)) {
      doCollect(env, monitor, context);

      // The change set is built only when the result runs, after this block has already closed the
      // environment.
      return (parent) -> applyChanges(collector.build(), parent);
    }
  }

  protected void doCollect(@NotNull RepositoryClientEnvironment env, @NotNull ProgressMonitor monitor, @NotNull ProgressMonitor context) throws OperationFailedException {
    monitor.setText(Messages.get("Collecting staged files"));

    Collection collection = ChangeCollector.collect(env.getRepositoryHandle(), new ProgressAdapter(context)).getChanges();

    ChangeConfig settings = config.getChangeConfig();
    // With detection on, only added or deleted files are candidates for moves;
    // all others go straight to the collector.
    if (settings.getDetectionMode() != DetectionMode.off) {
      StagedRenameDetector detector = new StagedRenameDetector(settings.getSimilarity(), env.getRepositoryHandle(), null, ProgressReporter.NONE, DetectorOptions.DEFAULT);
      // Maps each detector key back to its staged file; the rename listener removes both sides of
      // each detected pair.
      Map byKey = new HashMap();
      for (Iterator iterator = collection.iterator(); iterator.hasNext(); ) {
        StagedFile file = (StagedFile) iterator.next();

        EntryStatus entryStatus = file.getIndexStatus();
        // Only files are paired as moves, not submodules or symbolic links.
        if (entryStatus.getNodeKind() != FileModeInfo.FILE) {
          collector.addFile(file, repoHandle);
          continue;
        }

        IndexStatus indexStatus = entryStatus.getStatus();
        RepoPath path = file.getPath();

        if (indexStatus == IndexStatus.ADDED) {
          // Both key paths are the file's own path; the two branches differ only in the change
          // type.
          ChangeKey key = ChangeKey.of(path, path, ChangeType.ADDITION, entryStatus);
          detector.add(key);
          byKey.put(key, file);
        }
        else if (indexStatus == IndexStatus.DELETED) {
          ChangeKey key = ChangeKey.of(path, path, ChangeType.DELETION, entryStatus);
          detector.add(key);
          byKey.put(key, file);
        }
        else {
          collector.addFile(file, repoHandle);
        }
      }

      // added and removed files which are detected as a move are reported as a pair
      detector.setRenameListener((sourceKey, targetKey, similarity) -> {
        StagedFile sourceFile = Assertions.notNull((StagedFile) byKey.remove(sourceKey));
        StagedFile targetFile = Assertions.notNull((StagedFile) byKey.remove(targetKey));
        collector.addFilePair(sourceFile, targetFile, new MoveInfo(sourceKey.getPath(), targetKey.getPath(), similarity, false), repoHandle);
      });

      // Keys still in the map at this point are added as single files; because HashMap order is
      // unspecified, these entries need not follow the collection order.
      for (Iterator iterator = byKey.keySet().iterator(); iterator.hasNext(); ) {
        ChangeKey key = (ChangeKey) iterator.next();
        collector.addFile((StagedFile) byKey.get(key), repoHandle);
      }
    }
    //    no change detection
    else {
      // Without detection, every staged file goes through addFile, which drops any whose index
      // status is not changed.
      for (Iterator iterator = collection.iterator(); iterator.hasNext(); ) {
        StagedFile file = (StagedFile) iterator.next();
        collector.addFile(file, repoHandle);
      }
    }

    // Progress is marked complete once every file has been passed to the builder.
    monitor.setProgress(1L, 1L);
  }

  @Override
  public Result run(@NotNull Object factory, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor, @NotNull DialogParent dialog) throws OperationFailedException {
    // The same monitor serves as both the progress and the context monitor, and a factory of
    // another type throws ClassCastException.
    return collect((ClientEnvironmentFactory) factory, monitor, monitor, dialog);
  }
}
