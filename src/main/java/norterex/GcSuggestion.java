/*
 * Decides whether to suggest git garbage collection for a repository and, if so, shows a
 * GcCleanupTask. scheduleLooseObjectCheck returns early when the policy interval is zero or the
 * last check falls within the interval. It then opens a client environment, skips unavailable,
 * non-Git and detached-fetch git-svn repositories, and counts loose objects. Below the configured
 * threshold it completes the record. At or above it, it creates and shows a task unless one is
 * already registered for the path. runningGcs holds those tasks keyed by path and is touched only
 * under the GcSuggestion class lock, which unschedule and GcCleanupTask share.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class GcSuggestion {

    private static final JdkLogger log = LoggerFactory.getLogger("norterex.database");
    /**
     * Maps a repository path to its shown GcCleanupTask; an entry blocks duplicate notices until
     * the task or unschedule removes it.
     */
    private static final Map runningGcs = new HashMap();
    private static final IntProperty maxLooseObjectsSetting = new @QPropDescI(key = "cleanup.maxAllowedLooseObjects", def = 2000, desc = "The maximum number of objects which are allowed before NorteRex will " +
            "suggest to *Run Garbage Collector* for the repository (i.e. run `git gc`). If you are frequently seeing the *Run Garbage Collector* " +
            "notification this may be caused by high activity in your local repository. To get rid of the notifications in this case, you may increase " +
            "this system property. Note: you shouldn't set this value too high, otherwise the clean up won't be triggered anymore by NorteRex.", needsRestart = false) MaxLooseObjectsSettingDef();

    public static void scheduleLooseObjectCheck(@NotNull FileNode root, @NotNull RepoPath repository, @NotNull TaskQueue taskQueue, @NotNull FileActionHandler fileActionHandler, @NotNull NodeListener nodeListener, @NotNull NoticePlace callback,
                                                @NotNull ClientEnvironmentFactory factory, @NotNull GcContext gcContext) {
        final GcPolicy gcPolicy = gcContext.getGcPolicy();
        int interval = gcPolicy.getIntervalDays();
        if (interval == 0) {
            return;
        }

        GcRecord record = gcContext.getRecord(root);
        Date lastDate = record.getLastDate();
        Date today = new Date();
        // check at most once per interval (in days)
        if (lastDate != null) {
            // The long cast stops int overflow: 30 days is 2,592,000,000 ms, which is more than
            // Integer.MAX_VALUE. Example: with interval 3 and a last date at noon on day 1, a
            // check at exactly noon on day 4 still returns, because after() is strict.
            if (!today.after(new Date(lastDate.getTime() + (long) interval * 24L * 60L * 60L * 1000L))) {
                return;
            }
        }

        Path path = root.getPath();
        log.debug("Checking " + path + " for loose objects.");

        int nbThings;
        try (RepositoryClientEnvironment environment = factory.createClientEnvironment(root)) {
            if (!environment.getRepository().isAvailable()) {
                return;
            }
            if (!environment.isGitRepository()) {
                return;
            }

            try {
                GitSvnRepository gitSvnRepository = environment.getSvnRepositoryIfAvailable();
                if (gitSvnRepository != null && gitSvnRepository.isDetachedFetch()) {
                    log.debug("Repository " + path + " is in detached fetch state; skipping cleanup.");
                    return;
                }

                // The count comes from running a LooseObjectCounter on the environment's process.
                nbThings = countLooseObjects(environment);
            }
            catch (OperationFailedException | GitSvnException e) {
                // Failures are only logged; the record stays untouched, so the next call checks
                // again.
                log.error(e.getMessage(), e);
                return;
            }
        }

        // With the default threshold of 2000, a count of 1999 completes the record and waits
        // another interval, while 2000 goes on to suggest cleanup.
        if (nbThings < maxLooseObjectsSetting.getValue()) {
            record.complete();
            return;
        }

        synchronized(GcSuggestion.class) {
            // An existing entry means a notice for this path is already pending, so no second one
            // is shown.
            if (runningGcs.get(path) != null) {
                return;
            }

            GcCleanupTask task = new GcCleanupTask(root, repository, record, gcPolicy, taskQueue, fileActionHandler, nodeListener, callback, runningGcs);
            // The task is registered before show() and inside the lock, so a concurrent check for
            // the same path sees it.
            runningGcs.put(path, task);
            task.show();
        }
    }

    /** Forgets the path's cleanup task, e.g. once its repository is closed, so that a new check may offer cleanup again. */
    static synchronized void unschedule(@NotNull Path path) {
        runningGcs.remove(path);
    }

    private static int countLooseObjects(RepositoryClientEnvironment environment) throws OperationFailedException {
        LooseObjectCounter looseObjectCounter = new LooseObjectCounter();
        MultiplexerProcess newProcess = environment.getProcess();
        MultiplexerListener<Integer> newListener = newProcess.run(looseObjectCounter);
        return newListener.getResult();
    }
}
