/*
 * Drives rescans of one working tree's status model, either synchronously through refresh or
 * through a work queue. Requested paths gather in pendingPaths, guarded by its own monitor.
 * scheduleRefresh queues an AsyncRefresh that carries a snapshot of those paths, while
 * scheduleRefreshNow flushes the queue and runs refreshLocked on the caller's thread. Each entry
 * point first reads the cache mode and stops, or returns a model with no error, when the mode is
 * null. Scans use a LogModelRefresher built from a fresh client environment, and afterwards any
 * repositories it reports as changed get their stats rebuilt.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import com.miratra.git.core.executable.GitExecutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepoRefresher {
   static final JdkLogger LOG = LoggerFactory.getLogger("norterex.log.model");

   private final RefreshWorkQueue listener;
   private final WorkingTreeSettings settings;
   private final ModelLockManager lock;
   private final NodeCacheProvider nodeCacheProvider;
   final WorkingTreeLocation repo;
   private final ScanSettings nodeFactory;
   private final EnvironmentProvider environmentProvider;
   /**
    * Every access here synchronizes on the set itself, and readers copy it before scanning, so
    * later additions never reach a snapshot already taken.
    */
   final Set pendingPaths = new HashSet();

   public RepoRefresher(@NotNull WorkingTreeLocation repo, @NotNull WorkingTreeSettings settings, @NotNull ModelLockManager lock, @NotNull NodeCacheProvider nodeCacheProvider, @NotNull ScanSettings nodeFactory, @NotNull EnvironmentProvider environmentProvider, @NotNull RefreshWorkQueue listener) {
      this.repo = repo;
      this.settings = settings;
      this.lock = lock;
      this.nodeCacheProvider = nodeCacheProvider;
      this.nodeFactory = nodeFactory;
      this.environmentProvider = environmentProvider;
      this.listener = listener;
   }

   @NotNull
   public WorkingTreeModel refresh(@NotNull FileNode cachedRepoNode, @NotNull LocalGitRepository cachedRepo, @NotNull Collection pathsToRefresh, @NotNull WorkingTreeModel status, @NotNull ParentRepo parentInfo, @NotNull ProgressMonitor progress) throws MissingCredentialsException {
      // The cached node must belong to the same working tree this refresher was built for.
      Assertions.check(cachedRepoNode.getPath().equals(this.repo.getPath()));
      WorkingTreeCacheMode mode = this.settings.getMode();
      if (mode == null) {
         return WorkingTreeModel.create(this.repo, null);
      } else {
         // Unlike refreshLocked, this method takes a fresh stamp without calling lockModel.
         Generation stamp = this.lock.nextStamp();
         ClientEnvironmentConfig environment = this.environmentProvider.createClientEnvironmentGlobals();
         LogModelRefresher refresher = new LogModelRefresher(mode, this.nodeFactory, environment.getPool(), new EnvironmentAdapter(environment), environment.getGitExecutable(), true, stamp, parentInfo);

         try {
            WorkingTreeModel newStatus = refresher.scanModel(this.repo, cachedRepoNode, cachedRepo.getIndexState(), pathsToRefresh, status, cachedRepo, progress);
            // the same instance is returned when nothing had to be rescanned
            if (newStatus != status) {
               // Stats rebuilding and the root status pass run only when the scan produced a new
               // model. An OperationFailedException from the stats update is caught below and
               // turns the result into an error model.
               updateOutdatedStats(refresher, environment.getGitExecutable());
               // The root status pass is skipped when PathSpec.hasPaths finds no paths in the
               // request.
               if (PathSpec.hasPaths(pathsToRefresh)) {
                  this.applyStatus(parentInfo, cachedRepo, cachedRepoNode, new EnvironmentAdapter(environment));
               }

               return newStatus;
            }
         } catch (GitException e) {
            // Any GitException reaches callers as MissingCredentialsException, and the original
            // exception is not attached.
            throw new MissingCredentialsException();
         } catch (OperationFailedException e) {
            // Other failures are logged and still give the caller a model, one that carries the
            // error.
            LOG.error(e.getMessage(), e);
            return WorkingTreeModel.create(this.repo, e);
         }

         // When nothing was rescanned, the caller gets back its own status instance.
         return status;
      }
   }

   /**
    * The given paths stay in the pending set, and the queued task only sees the paths present when
    * refreshAsync takes its copy.
    */
   public void scheduleRefresh(@NotNull Collection paths, @NotNull StatusCallback callback, @NotNull ParentRepo parentInfo, @NotNull Generation targetStamp) {
      WorkingTreeCacheMode mode = this.settings.getMode();
      if (mode == null) {
         return;
      }
      synchronized(this.pendingPaths) {
         this.pendingPaths.addAll(paths);
      }

      this.refreshAsync(mode, callback, parentInfo, targetStamp);
   }

   /**
    * The given paths join a copy of the pending set, not the set itself, so they are not
    * remembered for later refreshes.
    */
   public void scheduleRefreshNow(@NotNull Collection paths, @NotNull StatusCallback callback, @NotNull ParentRepo parentInfo, @NotNull Generation targetStamp, @NotNull ProgressMonitor progress) {
      WorkingTreeCacheMode mode = this.settings.getMode();
      if (mode == null) {
         return;
      }
      HashSet allPaths;
      synchronized(this.pendingPaths) {
         allPaths = new HashSet(this.pendingPaths);
         allPaths.addAll(paths);
      }

      this.listener.flush();
      this.refreshLocked(mode, callback, parentInfo, targetStamp, allPaths, progress);
   }

   /**
    * A failure is logged by message only and does not abort the refresh that called this method.
    */
   private void applyStatus(ParentRepo parentInfo, LocalGitRepository cachedRepo, FileNode cachedRepoNode, GitCredentials credentials) {
      try {
         ScanUtils.scanStatus(parentInfo, credentials, RepoPath.ROOT, cachedRepo, cachedRepoNode);
      } catch (OperationFailedException e) {
         LOG.error(e.getMessage());
      }

   }

   /**
    * Without a node cache, nothing is queued and the callback is never invoked.
    */
   private void refreshAsync(@NotNull WorkingTreeCacheMode mode, @NotNull StatusCallback callback, @NotNull ParentRepo parentInfo, @NotNull Generation targetStamp) {
      HashSet paths;
      synchronized(this.pendingPaths) {
         paths = new HashSet(this.pendingPaths);
      }

      WorkingTreeNodeCache nodeCache = this.nodeCacheProvider.getNodeCache();
      if (nodeCache == null) {
         return;
      }
      this.listener.notifyChanged(new AsyncRefresh(this, nodeCache, mode, callback, parentInfo, targetStamp, paths));
   }

   /**
    * Try-with-resources holds the model lock for the whole scan and releases it on every exit,
    * including the early returns. The refresher is stamped with the lock's stamp, and targetStamp
    * is passed on to refresh separately.
    */
   void refreshLocked(@NotNull WorkingTreeCacheMode mode, @NotNull StatusCallback callback, @NotNull ParentRepo parentInfo, @NotNull Generation targetStamp, Set paths, ProgressMonitor progress) {
      try (ModelLock modelLock = this.lock.lockModel()) {
         LOG.info("Locked " + Environment.describe(this.lock));
         try {
            WorkingTreeNodeCache nodeCache = this.nodeCacheProvider.getNodeCache();
            if (nodeCache == null) {
               this.notifyFailure(this.repo, callback, null);
               return;
            }

            FileNode root = nodeCache.getView().getRoot();
            // Only a VALID or INCOMPLETE root is scanned; any other root status is reported
            // through the callback as a failure with no error attached.
            if (root.getStatus() != RepositoryStatus.VALID && root.getStatus() != RepositoryStatus.INCOMPLETE) {
               this.notifyFailure(this.repo, callback, null);
               return;
            }

            ClientEnvironmentConfig environment = this.environmentProvider.createClientEnvironmentGlobals();
            LogModelRefresher refresher = new LogModelRefresher(mode, this.nodeFactory, environment.getPool(), new EnvironmentAdapter(environment), environment.getGitExecutable(), true, modelLock.getStamp(), parentInfo);

            try {
               refresher.refresh(root.getPath(), (path, repository) -> {
                  // The node lookup expects to be asked only about the cached root, and it
                  // resolves nodes by repository.
                  Assertions.check(path.equals(root.getPath()));
                  return nodeCache.getNode(repository);
               }, this.repo, targetStamp, paths, progress, new RefreshStatusCallback(this, callback, paths, mode, parentInfo, targetStamp, environment));
               updateOutdatedStats(refresher, environment.getGitExecutable());
               // complete runs only on success. A GitException is logged as a cancellation, and
               // the callback then receives neither complete nor a failure status.
               callback.complete();
            } catch (GitException e) {
               LOG.warn("Refreshing " + root.getPath() + " cancelled.");
            } catch (OperationFailedException e) {
               LOG.error(e.getMessage(), e);
               this.notifyFailure(this.repo, callback, e);
            }
         } finally {
            LOG.info("Unlocked " + Environment.describe(this.lock));
         }
      }
   }

   /**
    * Replaces the callback's current model for the repo with one carrying the error, or no error;
    * the current model is passed through Assertions.check first.
    */
   private void notifyFailure(@NotNull WorkingTreeLocation repo, @NotNull StatusCallback callback, @Nullable OperationFailedException error) {
      callback.setStatus(repo, Assertions.check(callback.getStatus(repo)), WorkingTreeModel.create(repo, error));
   }

   /**
    * Updates stats for each repository the refresher reports as changed; the first failure
    * propagates and the remaining repositories are skipped.
    */
   private static void updateOutdatedStats(@NotNull LogModelRefresher refresher, @NotNull GitExecutable gitExecutable) throws OperationFailedException {
      for (RootedRepository repository : (Set<RootedRepository>)refresher.getChangedRepos()) {
         LOG.warn("Stats information for " + repository.getPath() + " outdated, updating now.");
         (new StatsUpdater(repository, gitExecutable)).update(false);
      }
   }
}
