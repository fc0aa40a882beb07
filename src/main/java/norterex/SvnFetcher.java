/*
 * Mirrors Subversion revisions into a Git repository through SVNKit, one batch of log entries at a
 * time. run loads the stored ignore flags and minimal revision, then resolves the remote.
 * fetchRemote fixes the target, either HEAD or a requested revision, and fetchUpTo picks the base.
 * fetchWithRetry then restarts fetchRevisions after temporary network failures. fetchRevisions
 * builds an editor chain behind a multiplexer, reads the log in batches through collectGoodEntries
 * or collectEntriesSingle, and replays each batch: an update report comes from buildUpdate or
 * addTopLevel, and switches build copied branches from branches already fetched. minimalRevision,
 * firstRevision and the revision cache carry state across batches and retries, and settings stays
 * null until init or setSettings runs, so one of those must come before any option setter.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;
import org.tmatesoft.svn.core.internal.wc.SVNCancellableEditor;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.util.SVNDebugLog;

/**
 * Fetches revisions of a Subversion remote into the repository.
 */
@SuppressWarnings({"OctalInteger", "unchecked"})
public class SvnFetcher extends AbstractOperation {

    // Status marker for branch paths that leave the tree. buildUpdate stores it in the added-paths
    // map and in synthetic deletion entries, and addCopyParents skips a branch whose status is
    // this value.
    private static final char SVN_DIR = 'D';

    // Status marker for paths that arrive whole, either reported missing or scheduled as a switch.
    // In addCopyParents it makes every parent segment of a moved-out path be reported as empty.
    private static final char SVN_ADD = 'A';

    // Key for the per-remote metadata: the stored minimal revision, the path regex, the include
    // and exclude patterns and the root-only check. run also uses it to look up the remote's
    // settings.
    private final RemoteName remoteName;

    // Notified only after checkoutBranch has moved the target branch and HEAD on a first fetch.
    private final FetchListener listener;

    // Set to null by the constructor shown, so run resolves the remote settings by remoteName.
    private final SvnRemoteSettings branch;

    // In glue mode it is relayed to the glue editor after each batch is collected; otherwise it is
    // set on the entry editor for each accepted entry. prepare rejects a null value.
    private FetchedCommitListener pathFilter;

    // These flags come from the stored metadata in loadConfig, not from the setIgnore* setters,
    // which write into the fetch options. They select skip filters and are passed to every editor
    // built in fetchRevisions.
    private boolean ignoreProps;
    private boolean ignoreBranches;
    private boolean ignoreTags;
    private boolean ignoreMergeInfo;
    private boolean ignoreCopies;

    // Holds the fetch options and the identity resolver. It is null until init or setSettings
    // runs, and every option setter dereferences it.
    private FetchSettings settings;

    // Lowest revision recorded for this remote, -1 while unknown. loadConfig reads it,
    // recordFirstRevision fills it when unknown, and fetchRevisions raises it past each
    // single-branch batch and persists it.
    private long minimalRevision;

    private LayoutFilter layoutFilter;

    // Optional; when null, the per-batch progress callback in fetchRevisions is skipped.
    private ProgressListener progressListener;

    private PropertyFilter propertyFilter;

    private LogHandler logHandler;

    // Batch size passed both to the log command and to the corruption search in handleFetchError.
    private int logBatchSize;

    // init sets this to null; it is relayed to the editors as it stands.
    private KeywordHandler keywordHandler;

    // Batch revisions are written by the revision store only when this is null or
    // CheckoutMode.DEFAULT.
    private CheckoutMode checkoutMode;

    // The constructor allows three attempts, and init replaces that with RetryPolicy.DEFAULT.
    // fetchWithRetry also falls back to the default when this is null.
    private RetryPolicy retryPolicy;

    // May be null, since init sets it so. It is passed to LayoutUtils.trackBranches for every log
    // entry read, skipped ones included.
    private BranchTracker branchTracker;

    // Writes the revisions of each batch through the command runner, under the conditions checked
    // near the end of the batch loop.
    private RevisionStore revisionStore;

    private CommitMessageFormatter copyPolicy;

    // Passed to both kinds of change editor together with the shared cache.
    private boolean cacheEnabled;

    // When true, paths that must arrive whole are reported as empty directories rather than as
    // missing, and buildUpdate runs addCopyParents. The constructor sets it to false.
    private boolean strictMode;

    // Shared by the multiplexer, the editors and the revision store across all batches. Its last
    // revision is compared with stopRevision after each batch.
    private final RevisionCache cache;

    // Cache of the remote's head revision, -1 until resolveFirstRevision first asks the remote.
    // Later calls reuse it, so every retry sees the same head.
    private long firstRevision;

    // With the default Long.MAX_VALUE, the batch loop never ends early because of the stop
    // revision.
    private long stopRevision = Long.MAX_VALUE;

    // settings is left null here, so init or setSettings must run before the option setters. If
    // init runs, it also replaces the three-attempt retry policy chosen below with the default
    // one.
    public SvnFetcher(GitSvnRepository repository,
                      RemoteName remoteName, FetchListener listener) {
        super(repository);
        this.listener = listener;
        this.remoteName = remoteName;
        branch = null;
        cache = new RevisionCache();
        firstRevision = -1;
        retryPolicy = RetryPolicy.withAttempts(3);
        copyPolicy = CommitMessageFormatter.DEFAULT;
        cacheEnabled = true;
        logBatchSize = 100;
        strictMode = false;
    }

    // Rejects bad option combinations before fetching. The target must be -1 (HEAD) or positive,
    // and a positive target may not lie below the minimal revision: target 5 with minimal 10
    // fails, target 10 with minimal 10 passes. The collaborators that the batch loop relays must
    // also be set.
    @Override
    protected void prepare() {
        final FetchOptions opts = settings.getOptions();
        Diagnostics.check(opts.getTargetRevision() == -1 || opts.getTargetRevision() > 0);
        Diagnostics.check(opts.getTargetRevision() == -1 || opts.getTargetRevision() >= opts.getTargetMinimalRevision());
        Diagnostics.checkNotNull(pathFilter);
        Diagnostics.checkNotNull(listener);
        Diagnostics.checkNotNull(layoutFilter);
        Diagnostics.checkNotNull(revisionStore);
        Diagnostics.checkNotNull(copyPolicy);
    }

    // loadConfig must run first because fetchRemote reads the ignore flags and minimalRevision it
    // fills. An authors file only swaps the identity resolver and keeps the options already set.
    @Override
    public void run(final SvnProgressMonitor monitor) {
        loadConfig();
        // An authors file (svn.authorsfile, as git-svn names it) maps svn user names to Git
        // identities; names it does not list keep the default identity.
        final String authorsFile = repo.getGitConfig().getString("svn", null, "authorsfile");
        if (authorsFile != null) {
            setSettingsFilter(MailmapReader.read(new File(authorsFile), PersonIdentResolver.DEFAULT, "UTF-8", false));
        }
        final RemoteRegistry config = repo.getRemoteConfig();

        final SvnRemote remote;
        if (branch != null) {
            remote = repo.createRemoteContext(branch);
        } else {
            // This local variable shadows the field, and the remote settings are looked up by
            // remoteName in the registry.
            final SvnRemoteSettings branch = config.getExistingRemote(remoteName);
            remote = repo.createRemoteContext(branch);
        }
        fetchRemote(remote, monitor);
    }

    // setSettings has to come before setSettingsFilter, which builds its new settings from the
    // current options.
    @Override
    protected void init() {
        setSettings(FetchSettings.defaults());
        setPathFilter(FetchedCommitListener.DEFAULT);
        setLayoutFilter(LayoutFilter.DEFAULT);
        setSettingsFilter(PersonIdentResolver.DEFAULT);
        setPropertyFilter(PropertyFilter.DEFAULT);
        setLogHandler(LogHandler.DEFAULT);
        setKeywordHandler((KeywordHandler) null);
        setCheckoutMode(CheckoutMode.DEFAULT);
        setRetryPolicy(RetryPolicy.DEFAULT);
        setBranchTracker((BranchTracker) null);
        setRevisionStore(RevisionStore.DEFAULT);
        setCopyPolicy(CommitMessageFormatter.DEFAULT);
    }

    // Replaces the options too, so any option set earlier through the setters is lost; call it
    // before them.
    public void setSettings(FetchSettings spec) {
        settings = spec;
    }

    public void setLayoutFilter(LayoutFilter layoutFilter) {
        this.layoutFilter = layoutFilter;
    }

    public void setPathFilter(@NotNull FetchedCommitListener pathFilter) {
        this.pathFilter = pathFilter;
    }

    // The branch that checkoutBranch creates and links HEAD to after a first fetch. Without it no
    // checkout happens.
    public void setTarget(Branch t) {
        settings.getOptions().setTarget(t);
    }

    public void setBranch(Branch branch) {
        settings.getOptions().setLocalBranch(branch);
    }

    // Takes the place of the layout's trunk as the branch checked out after a first fetch.
    public void setBranchInfo(BranchBinding b) {
        settings.getOptions().setBranchBinding(b);
    }

    // Read when the editors are built in fetchRevisions.
    public void setRebase(boolean rebase) {
        settings.getOptions().setRebase(rebase);
    }

    // -1 fetches up to the head. fetchRemote rejects a value above the head revision, and prepare
    // rejects 0 and other non-positive values.
    public void setRevision(long revision) {
        settings.getOptions().setTargetRevision(revision);
    }

    // When positive, fetchUpTo starts one below it and persists it under the remote URL; for
    // example, 100 gives a base of 99.
    public void setMinimalRevision(long minimalRevision) {
        settings.getOptions().setTargetMinimalRevision(minimalRevision);
    }

    public void setIgnoreProps(boolean ignoreProps) {
        settings.getOptions().setIgnoreProps(ignoreProps);
    }

    public void setIgnoreBranches(boolean ignoreBranches) {
        settings.getOptions().setIgnoreBranches(ignoreBranches);
    }

    public void setIgnoreTags(boolean ignoreTags) {
        settings.getOptions().setIgnoreTags(ignoreTags);
    }

    public void setIgnoreMergeInfo(boolean ignoreMergeInfo) {
        settings.getOptions().setIgnoreMergeInfo(ignoreMergeInfo);
    }

    // A non-null collection is handed to the entry editor as cached items in non-glue mode, and it
    // stops the revision store from writing batches.
    public void setPaths(Collection entries) {
        settings.getOptions().setPaths(entries);
    }

    // -1 means no limit. Any other value is passed to the entry editor and, like a path set, stops
    // the revision store from writing batches.
    public void setLimit(long limit) {
        settings.getOptions().setLimit(limit);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    // Wraps the current options with a new identity resolver, so settings must already be set.
    public void setSettingsFilter(PersonIdentResolver settingsFilter) {
        this.settings = new FetchSettings(settings.getOptions(), settingsFilter);
    }

    public void setPropertyFilter(PropertyFilter filter) {
        propertyFilter = filter;
    }

    public void setCheckoutMode(CheckoutMode mode) {
        checkoutMode = mode;
    }

    public void setLogHandler(LogHandler logHandler) {
        this.logHandler = logHandler;
    }

    public void setKeywordHandler(KeywordHandler keywordHandler) {
        this.keywordHandler = keywordHandler;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public void setBranchTracker(BranchTracker branchTracker) {
        this.branchTracker = branchTracker;
    }

    public void setRevisionStore(RevisionStore revisionStore) {
        this.revisionStore = revisionStore;
    }

    public void setCopyPolicy(CommitMessageFormatter copyPolicy) {
        this.copyPolicy = copyPolicy;
    }

    // The batch loop returns once the cache's last revision is above this value. That return skips
    // the first-fetch checkout and the final position update, so the position stays at the last
    // finished batch.
    public void setStopRevision(long stopRevision) {
        this.stopRevision = stopRevision;
    }

    // Loads the stored metadata before reading it. The minimal revision is looked up by remote
    // name here, while fetchUpTo writes it to the Git config file keyed by the remote URL.
    private void loadConfig() {
        final ConfigStore config = repo.getMetadata();

        config.load();
        ignoreProps = config.isIgnoreProps();
        ignoreBranches = config.isIgnoreBranches();
        ignoreTags = config.isIgnoreTags();
        ignoreMergeInfo = config.isIgnoreMergeInfo();
        ignoreCopies = config.isIgnoreCopies();

        minimalRevision = config.getMinimalRevision(remoteName);
    }

    // With target -1 the fetch runs up to the head revision, resolved once. A requested target
    // above that head fails: head 500 and target 600 throws, while target 300 fetches up to r300.
    @SneakyThrows
    private void fetchRemote(final SvnRemote remote,
                             final SvnProgressMonitor monitor) {
        final FetchOptions options = settings.getOptions();

        Diagnostics.getLogger().info("Fetching " + remote.getUrl() + " up to revision=" +
                ((options.getTargetRevision() == -1) ? "HEAD"
                        : options.getTargetRevision()));

        final long first = resolveFirstRevision(remote);
        if (options.getTargetRevision() == -1) {
            fetchUpTo(first, monitor, remote);
        } else {
            if (options.getTargetRevision() > first) {
                throw new GitSvnException("Revision r" + options.getTargetRevision() +
                        " is not present at " + remote.getUrl());
            }
            fetchUpTo(options.getTargetRevision(), monitor, remote);
        }
    }

    // Asks the remote for its head revision only on the first call and caches it in firstRevision,
    // so later batches and retries use the same upper bound.
    private long resolveFirstRevision(SvnRemote remote) {
        if (firstRevision == -1) {
            firstRevision = remote.getHeadRevision();
        }
        return firstRevision;
    }

    // Works out where fetching starts from the last fetched revision (-1 counts as 0) and the
    // configured minimal revision, and skips the fetch when already up to date. Last fetched 40,
    // minimal 100 and target 120 give base 99 and a fetch from 99, with the first flag set because
    // 99 is above 40. Last fetched 130 with target 120 returns at once.
    private void fetchUpTo(long revision, SvnProgressMonitor monitor,
                           SvnRemote remote) {
        final FetchOptions options = settings.getOptions();
        long latest = remote.getLastFetchedRevision();
        if (latest == -1) {
            latest = 0;
        }

        // A root-only remote fetches just the target revision. Its minimal revision is set to the
        // target, so the base is one below it, and the up-to-date check further down does not
        // apply to it.
        final boolean rootOnly = isRootOnly();
        if (rootOnly) {
            options.setTargetMinimalRevision(revision);
        } else {
            recordFirstRevision(remote);
        }

        final long base;
        if (options.getTargetMinimalRevision() > 0) {
            // A configured base
            base = options.getTargetMinimalRevision() - 1;

            // This writes the Git config file, a different store from the metadata read in
            // loadConfig, and saves only when the stored value differs.
            final ConfigStore config = new ConfigStore(repo.getGitDir().getConfigFile(), repo);
            config.load();
            if (config.getMinimalRevision(remote.getUrl()) != options.getTargetMinimalRevision()) {
                config.setMinimalRevision(remote.getUrl(), options.getTargetMinimalRevision());
                config.save();
            }
        } else {
            base = 0;
        }

        final long fetchedUpTo = Math.max(latest, base);
        if (fetchedUpTo >= revision && !isRootOnly()) {
            // All required revisions have been fetched, nothing to do
            return;
        }

        // The last argument is true when the configured base jumps past what was fetched before.
        // In fetchRevisions that makes the first batch a single-branch one.
        fetchWithRetry(fetchedUpTo, revision, monitor, remote, fetchedUpTo > latest);
    }

    // Runs only while minimalRevision is unknown. It takes the remote's earliest revision, falls
    // back to the option's minimal revision when that too is -1, and persists the result.
    private void recordFirstRevision(SvnRemote remote) {
        final FetchOptions options = settings.getOptions();
        if (minimalRevision != -1) {
            return;
        }

        minimalRevision = remote.getEarliestRevision();
        if (minimalRevision == -1) {
            minimalRevision = options.getTargetMinimalRevision();
        }
        storeLatestRevision(remote);
    }

    // Writes minimalRevision, not the last fetched revision, under the remote URL in the Git
    // config file, saving only when the stored value differs.
    private void storeLatestRevision(final SvnRemote remote) {
        final ConfigStore config = new ConfigStore(repo.getGitDir().getConfigFile(), repo);
        config.load();

        if (config.getMinimalRevision(remote.getUrl()) != minimalRevision) {
            config.setMinimalRevision(remote.getUrl(), minimalRevision);
            config.save();
        }
    }

    // The single-element arrays are mutable holders shared with OffsetProgressMonitor. offsets
    // keeps the progress made in earlier attempts and offsetsDelta the progress of the current
    // one. progressStarted records whether this attempt reported any progress, which tells the
    // policy which kind of failure to count.
    @SneakyThrows
    private void fetchWithRetry(long fromRevision, long toRevision,
                                SvnProgressMonitor monitor, SvnRemote remote, boolean first) {

        final RetryPolicy policy = retryPolicy != null ? retryPolicy : RetryPolicy.DEFAULT;
        final long[] offsets = new long[]{0};
        final long[] offsetsDelta = new long[]{0};
        final boolean[] progressStarted = new boolean[1];

        TemporaryNetworkException lastError = null;
        for (policy.reset();
             policy.canRetry(); ) {
            // Cleared on each attempt so that a later success does not rethrow an earlier failure.
            lastError = null;
            try {
                progressStarted[0] = false;
                fetchRevisions(fromRevision, toRevision,
                        new OffsetProgressMonitor(this, progressStarted, monitor, offsets,
                                offsetsDelta), remote, first);
                break;
            } catch (TemporaryNetworkException e) {
                lastError = e;
                // The policy counts a failure after some progress differently from one before any
                // progress.
                if (progressStarted[0]) {
                    policy.failedAfterProgress();
                } else {
                    policy.failed();
                }
                if (policy.canRetry()) {
                    Diagnostics.getLogger().warn("Temporary network problems, retrying", e);
                }

                // Fetching will be restarted and offsets has to be adjusted
                // accordingly.
                offsets[0] += offsetsDelta[0];
                offsetsDelta[0] = 0;

                // Batches already stored are not fetched again: the next attempt starts from the
                // last fetched revision when it is higher, for example from 110 rather than 99
                // once r110 was stored.
                fromRevision = Math.max(remote.getLastFetchedRevision(), fromRevision);
            } catch (GitSvnException error) {
                // For a finite cause chain, handleFetchError ends by throwing on every path, so a
                // non-network error leaves the loop.
                handleFetchError(toRevision, remote, error, error, monitor);
            }
        }
        // Set here only when the policy ran out of attempts, and the last network error is then
        // rethrown.
        if (lastError != null) {
            throw lastError;
        }
    }

    // Walks the cause chain of a fetch error looking for an EditorException marked
    // MAYBE_ISSUE4129. For such an error it searches the remote for the corrupted revision, and if
    // one is found it throws a definitive ISSUE4129 error with recovery steps. Every other path
    // ends by rethrowing the original error, so this method does not return normally.
    @SneakyThrows
    private void handleFetchError(long toRevision, SvnRemote remote,
                                  Throwable error, final GitSvnException originalError,
                                  @NotNull SvnProgressMonitor monitor) {
        if (error instanceof EditorException) {
            final ErrorCode errCode = ((EditorException) error).getErrorCode();
            if (errCode == ErrorCode.MAYBE_ISSUE4129) {
                final long corrupted;
                try {
                    monitor.showMessage(remote.getLastFetchedRevision(), "", false,
                            new SvnProgressMessage(
                                    "Error: potential corruption detected. Verifying repository..."),
                            -1);
                    // The search runs up to the fetch target in steps of logBatchSize. A failure
                    // of the search itself is reported with the original error as its cause.
                    corrupted = LayoutUtils.findRevision(remote, toRevision,
                            logBatchSize, monitor);
                } catch (GitSvnException svne) {
                    throw new GitSvnException(
                            "An error occurred while checking, if Subversion repository "
                                    + "is corrupted: " + svne.getMessage(), originalError);
                }
                // SVNKit treats only non-negative numbers as valid revisions. A negative result
                // means no corruption was found, and the cause chain is searched further.
                if (SVNRevision.isValidRevisionNumber(corrupted)) {
                    throw new EditorException(ErrorCode.ISSUE4129,
                            "The Subversion repository is corrupted at revision r" +
                                    corrupted +
                                    " because of Subversion issue http://subversion" +
                                    ".apache.org/docs/issue4129 .\n" +
                                    "To prevent this error in the future" +
                                    "update your Subversion server version to 1.7" +
                                    ".5 or to 1.6.18.\n" +
                                    "To recover your repository perform svnadmin " +
                                    "dump/load procedure:\n" +
                                    "$ svnadmin dump path/to/svn/repository > repo" +
                                    ".dump\n" +
                                    "$ svnadmin create path/for/recovered/svn" +
                                    "/repository\n$ svnadmin load path/for" +
                                    "/recovered/svn/repository < repo.dump\n" +
                                    "After that please re-clone the repository.", originalError);
                }
            }
        }

        // originalError is carried through the recursion, so when no cause matches, the top-level
        // error is what gets rethrown.
        final Throwable cause = error.getCause();
        if (cause != null) {
            handleFetchError(toRevision, remote, cause, originalError, monitor);
        } else {
            throw originalError;
        }
    }

    // Fetches the revisions above fromRevision up to toRevision in batches. It checks the root
    // path and builds the editor chain, then for each batch of log entries replays the changes,
    // stores the revisions and records the new position. A first fetch ends with a checkout of the
    // target branch; an absent root or the stop revision ends the method early.
    private void fetchRevisions(long fromRevision, final long toRevision,
                                SvnProgressMonitor monitor,
                                SvnRemote remote, boolean first) throws GitSvnException {

        Diagnostics.check(toRevision >= 0);
        Diagnostics.check(fromRevision >= 0);

        final long latest = remote.getLastFetchedRevision();
        // A fetch counts as the first when nothing at or above the minimal revision (at least r1)
        // has been fetched yet. Last 0 with minimal -1 gives true, and so does last 50 with
        // minimal 100; last 150 with minimal 100 gives false.
        final boolean firstFetch =
                (latest < Math.max(1, minimalRevision));

        Diagnostics.getLogger().debug("Running fetch: baseRevision=" + fromRevision +
                ", targetRevision=" + toRevision +
                ", latestFetchedRevision=" + latest +
                ", minimalRevision=" + minimalRevision +
                ", firstFetch=" + firstFetch);

        final FetchOptions options = settings.getOptions();
        // Offline fetches work with the remote state as it already is.
        if (!options.isOffline()) {
            remote.refresh();
        }

        // The UUID check runs before any editor or update is set up.
        GitUtil.checkSvnUuid(remote);

        final SvnRemoteSettings remoteSettings = remote.getConfig();
        final SvnBranchLayout layout = remoteSettings.getLayout();

        // Every editor below shares the multiplexer's skip tracker, so the filters registered here
        // apply to property, file and entry changes alike.
        final EditorMultiplexer multiplexer =
                new EditorMultiplexer(remote, remoteSettings.getLayout(),
                        monitor, cache);
        try {
            final String url = remote.getRelativeUrl();

            final ChangeVisitor container;
            final DeltaEditor baseEditor;
            final EntryEditor entryEditor;
            final RevisionEditor revisionEditor;
            // Exactly one of revisionEditor and entryEditor is built. Glue mode uses a
            // RevisionEditor that takes several log entries per batch and acts as the change
            // container; otherwise a DeltaEditor is the container and a BranchFetchEditor feeds it
            // one entry at a time. Later code tests isGlueFeature again before using either.
            if (options.isGlueFeature()) {
                baseEditor = null;
                revisionEditor = new RevisionEditor(repo, remote,
                        multiplexer.getSkipTracker(), options.isRebase(), ignoreProps,
                        ignoreBranches, ignoreTags, ignoreCopies, ignoreMergeInfo,
                        url, cache, cacheEnabled);
                container = revisionEditor;
                entryEditor = null;
            } else {
                baseEditor = new DeltaEditor(repo, remote,
                        multiplexer.getSkipTracker(), ignoreProps,
                        ignoreBranches, ignoreTags, ignoreCopies);
                container = baseEditor;
                entryEditor = new BranchFetchEditor(baseEditor, repo, remote,
                        options.isRebase(), url, ignoreMergeInfo, cache,
                        cacheEnabled);
                revisionEditor = null;
            }

            // Accept a layout modifier
            container.setLayoutFilter(layoutFilter);

            // The limit and the path set reach only the entry editor.
            if (!options.isGlueFeature()) {
                entryEditor.setRevision(options.getLimit());
                entryEditor.setCachedItems(options.getPaths());
            }

            // Each isSkipped call hands a path filter to the multiplexer. The properties,
            // branches, tags and copies filters are added only when their ignore flag is set, with
            // tags also added when copies are ignored. The basic, standard and system filters are
            // added on every fetch.
            if (ignoreProps) {
                multiplexer.isSkipped(PathFilter.PROPERTIES);
            }
            if (ignoreBranches) {
                multiplexer.isSkipped(PathFilter.BRANCHES);
            }
            if (ignoreTags || ignoreCopies) {
                multiplexer.isSkipped(PathFilter.TAGS);
            }
            multiplexer.isSkipped(PathFilter.BASIC);
            multiplexer.isSkipped(PathFilter.STANDARD);
            multiplexer.isSkipped(PathFilter.SYSTEM);

            if (ignoreCopies) {
                multiplexer.isSkipped(PathFilter.COPIES);
            }

            // Per-remote filters from the metadata: a path regex, then include and exclude
            // patterns.
            multiplexer.isSkipped(new RegexPathFilter(repo.getMetadata().getPathRegex(remoteName)));
            multiplexer.isSkipped(PathPatternFilter.fromPatterns(
                    repo.getMetadata().getIncludePatterns(remoteName),
                    repo.getMetadata().getExcludePatterns(remoteName)));

            final PropertyEditor propertyEditor =
                    new PropertyEditor(container, repo, remote,
                            multiplexer.getSkipTracker(),
                            ignoreProps, ignoreBranches, ignoreTags, ignoreCopies);
            final FileContentEditor fileEditor =
                    new FileContentEditor(container, repo, remote, multiplexer.getSkipTracker(),
                            monitor, cache,
                            ignoreProps, ignoreBranches, ignoreTags, ignoreCopies);

            // The property editor is appended, the file content editor inserted, and the glue or
            // entry editor appended last.
            multiplexer.addEditor(propertyEditor);
            multiplexer.insertEditor(fileEditor);

            if (options.isGlueFeature()) {
                multiplexer.addEditor(revisionEditor);
            } else {
                multiplexer.addEditor(entryEditor);
            }

            // A root-only remote never starts with the root marked open. Any other remote is
            // marked open only when the layout has a branch at the root path "" whose Git
            // reference already resolves to a commit.
            if (isRootOnly()) {
                multiplexer.setRootOpened(false);
            } else {
                final BranchBinding trunkInfo = layout.findBranch("");
                if (trunkInfo != null) {
                    final GitObjectId id = repo.findCommitId(trunkInfo.getGitReference());
                    if (id != null) {
                        multiplexer.setRootOpened(true);
                    }
                }
            }
            // Revision of the previous batch. It advances to each batch's start revision and
            // serves as the base when a batch gives no end revision.
            long baseRevision = fromRevision;

            final SVNRepository repository = remote.getRepository();
            // Lets blocking SVNKit calls on this connection notice cancellation through the
            // monitor.
            repository.setCanceller(new CancelChecker(monitor));

            // The first revision to fetch, capped at the target: from 99 to 120 checks r100, and
            // from 120 to 120 checks r120.
            final long entryRevision = Math.min(fromRevision + 1, toRevision);
            final SVNDirEntry rootEntry = repository.info("", entryRevision);
            if (rootEntry != null && rootEntry.getKind() == SVNNodeKind.FILE) {
                // The root is a plain file
                throw new GitSvnException("Cannot fetch " +
                        remote.getUrl() + " : it points to a file");
            }
            final boolean existent = (rootEntry != null);
            // A root absent at the first revision may appear later, so the target revision
            // decides. If it is absent there too, the method returns with nothing fetched; the
            // finally block still finishes the multiplexer, and no position is stored.
            if (!existent) {
                // The root path is absent, check it at the target revision
                final SVNDirEntry target = repository.info("", toRevision);
                if (target == null) {
                    return;
                }
                if (target.getKind() == SVNNodeKind.FILE) {
                    // The root is a plain file
                    throw new GitSvnException("Cannot fetch " +
                            remote.getUrl() + " : it points to a file");
                }
            }

            // The first batch takes a single branch on a first fetch, when fetchUpTo moved the
            // base past the last fetched revision, or for a root-only remote. The flag is cleared
            // after the first batch.
            boolean singleBranch = firstFetch || first || isRootOnly();

            // When the root exists, the options ask to start at the root revision and the batch is
            // single-branch, the log starts at the root's last changed revision instead of
            // entryRevision. The minimal revision, the cached head, the identity resolver and the
            // batch size also go to the log command.
            final SvnLogCommand logCommand = remote
                    .createLogCommand(existent && options.isStartAtRootRevision() && singleBranch
                                    ? rootEntry.getRevision() : entryRevision, toRevision,
                            minimalRevision, resolveFirstRevision(remote),
                            settings.getResolver(), singleBranch, logBatchSize);
            // The first batch is replayed as a new root when the root was absent at the start or
            // the batch is single-branch. newRoot is cleared after that batch.
            boolean justSwitch = !existent || singleBranch;

            final LogIterator iterator = logCommand.open();
            RevisionQuery range = null;
            boolean newRoot = justSwitch;
            do {
                monitor.checkCanceled();
                LogQuery nextLog;
                if (options.isGlueFeature()) {
                    nextLog = collectGoodEntries(iterator, revisionEditor, layout,
                            singleBranch, range, multiplexer.getSkipTracker(), monitor);
                } else {
                    nextLog = collectEntriesSingle(iterator, entryEditor, layout,
                            singleBranch, range, multiplexer.getSkipTracker(), monitor);
                }
                // No more log entries with changes inside the layout.
                if (nextLog == null) {
                    break;
                }
                // During a single-branch first batch, the minimal revision moves to just after the
                // batch's end revision and is persisted when positive; for example, it goes from
                // 100 to 150 when the end revision is 149.
                if (minimalRevision < nextLog.endRevision + 1 &&
                        singleBranch && !isRootOnly()) {
                    minimalRevision = nextLog.endRevision + 1;
                    if (minimalRevision > 0) {
                        storeLatestRevision(remote);
                    }
                }

                // Carries the revision span of entries with unresolvable copy sources from batch
                // to batch.
                range = nextLog.range;

                // The revision the update is compared against. A new root uses the batch's start
                // revision; otherwise the end revision is used, or the previous batch's revision
                // when the end revision is -1. End 119 gives 119; end -1 after a batch at r110
                // gives 110.
                final long realFromRevision = newRoot
                        ? nextLog.startRevision
                        : (nextLog.endRevision != -1)
                        ? nextLog.endRevision : baseRevision;

                // If the span above realFromRevision up to the target meets the span of
                // unresolvable copy sources, copy-from data is turned off for this batch.
                if (range != null) {
                    final RevisionQuery currRange = new RevisionQuery(realFromRevision,
                            BoundType.EXCLUDING, toRevision, BoundType.INCLUDING, Long.MAX_VALUE);
                    if (currRange.overlaps(range)) {
                        nextLog.sendCopyFrom = false;
                    }
                }
                // Copy-from data is sent only when the options ask for it and the batch is neither
                // a new root nor single-branch.
                nextLog.sendCopyFrom = nextLog.sendCopyFrom
                        && options.isSendCopyFroms() && !newRoot && !singleBranch;

                // The listener gets the stored minimal revision (0 when unknown), this batch's
                // base and the target.
                if (progressListener != null) {
                    long start = repo.getMetadata().getMinimalRevision(remoteName);
                    if (start == -1) {
                        start = 0;
                    }
                    progressListener.onProgress(start, realFromRevision, toRevision);
                }

                // Kept before baseRevision advances, so the revision store gets the span of this
                // batch.
                final long previousRevision = baseRevision;
                multiplexer.setBaseRevision(baseRevision);

                // The update target handed on is nextLog.startRevision, with realFromRevision as
                // the revision it is compared against.
                applyLogQuery(nextLog, remote, layout, multiplexer,
                        realFromRevision, newRoot, url, multiplexer.getSkipTracker(),
                        strictMode, monitor);

                // Flushes only in glue mode; the entry editor needs no flush here.
                finishEditor(revisionEditor);

                // Every later batch is incremental and is compared against the previous one.
                singleBranch = false;
                newRoot = false;
                baseRevision = nextLog.startRevision;

                // Storing the position after each batch lets fetchWithRetry resume after the last
                // finished batch.
                setRevisionPosition(remote, nextLog.startRevision);

                // The unresolvable span shrinks past this batch: [110, 130] after a batch at r120
                // becomes [121, 130], and after a batch at r130 it is dropped.
                if (range != null) {
                    if (range.getEnd() <= nextLog.startRevision) {
                        range = null;
                    } else {
                        range = new RevisionQuery(Math.max(range.getStart(),
                                nextLog.startRevision + 1), BoundType.INCLUDING,
                                range.getEnd(), BoundType.INCLUDING, Long.MAX_VALUE);
                    }
                }

                // Progress counts revisions above fromRevision: from 99 to 120 with a batch at
                // r110 reports 11 of 21.
                final long progressBase =
                        Math.max(0, nextLog.startRevision -
                                fromRevision);
                monitor.setProgress(progressBase,
                        Math.max(0, toRevision - fromRevision));
                // Batches are stored only for a writable repository that fetches all paths,
                // without a limit, in the default checkout mode.
                if (!repo.isReadOnly()) {
                    if (options.getPaths() == null &&
                            options.getLimit() == -1 &&
                            (checkoutMode == null || checkoutMode == CheckoutMode.DEFAULT)) {
                        revisionStore.store(repo.getCommandRunner(),
                                previousRevision, nextLog.startRevision, cache);
                    }
                }
                // This return skips the checkout and the final position update below, so the
                // position stays at the batch just stored.
                if (cache.getLastRevision() > stopRevision) {
                    return;
                }
            } while (true);


        } catch (SVNException svn) {
            // SVNKit errors are wrapped before leaving this method.
            throw GitSvnException.wrap(svn);
        } finally {
            // Runs on every exit, including the early returns and errors.
            if (multiplexer != null) {
                multiplexer.finish();
            }
        }

        // The branch checked out after a first fetch comes from the options, or else from the
        // layout's trunk. Nothing is checked out in a bare repository or without a target branch.
        BranchBinding binding = options.getBranchBinding();
        if (binding == null) {
            binding = layout.getTrunk();
        }
        final Branch target = options.getTarget();
        if (firstFetch && binding != null && target != null && !repo.isBare()) {
            checkoutBranch(repo, remoteName, toRevision, target, binding, listener);
        }

        // Moves the position to the target even when the last batch was below it.
        setRevisionPosition(remote, toRevision);
    }

    // Called after each batch with its start revision and once at the end with the target.
    // Root-only remotes store the value with storeLastFetchedRevision, all others with
    // updateLastFetchedRevision.
    protected void setRevisionPosition(SvnRemote remote, long finalRevision) {
        if (isRootOnly()) {
            remote.storeLastFetchedRevision(finalRevision);
        } else {
            remote.updateLastFetchedRevision(finalRevision);
        }
    }

    private boolean isRootOnly() {
        return repo.isRootOnlyRemote(remoteName);
    }

    // revisionEditor is null outside glue mode and is touched only inside the glue check.
    private void finishEditor(RevisionEditor revisionEditor) {
        final FetchOptions options = settings.getOptions();
        if (options.isGlueFeature()) {
            revisionEditor.finish();
            // The next batch glues its own revisions.
            revisionEditor.clearEntries();
        }
    }

    // The optimized replay is tried only for a new-root batch with the option on, a minimal
    // revision above 1, a remote that is not root-only, and a layout that is not single-branch.
    // When it declines because no branch is found, the normal replay runs. On failure the log
    // query is dumped before the error is rethrown.
    private void applyLogQuery(LogQuery nextLog,
                               SvnRemote remote,
                               SvnBranchLayout layout,
                               SvnEditor editor,
                               long fromRevision, boolean root, String url,
                               CompositePathFilter filter,
                               boolean strictMode, SvnProgressMonitor monitor)
            throws GitSvnException, SVNException {
        try {
            final FetchOptions options = settings.getOptions();
            if (!options.isOptimizeMinimalRevisionFetch() || minimalRevision <= 1 ||
                    !root || isRootOnly() || layout.isSingleBranchLayout() ||
                    !tryOptimizedReplay(remote, layout, editor,
                            nextLog.sendCopyFrom, nextLog.logRoot, nextLog.startRevision,
                            fromRevision, root, url, filter, monitor)) {
                replayChanges(remote, layout, editor,
                        nextLog.sendCopyFrom, nextLog.logRoot, nextLog.startRevision,
                        fromRevision, root, url, filter,
                        strictMode, monitor);
            }
        } catch (GitSvnException e) {
            nextLog.dump();
            throw e;
        } catch (SVNException e) {
            nextLog.dump();
            throw e;
        }
    }

    // Collects consecutive log entries into one glued batch while each stays compatible with it.
    // On a first fetch only one entry is taken. Later entries must pass the layout check, must not
    // copy from a revision of the batch, and must be distinguishable. The first incompatible entry
    // is pushed back to start the next batch, and null means no entry had changes inside the
    // layout.
    private LogQuery collectGoodEntries(LogIterator iterator,
                                        RevisionEditor editor,
                                        SvnBranchLayout layout,
                                        boolean firstRev, RevisionQuery range,
                                        PathFilter filter,
                                        SvnProgressMonitor monitor) {
        // Stays true only while no accepted entry moves content out of the layout or past the
        // filter.
        boolean movedOutClean = true;
        boolean noChanges = true;
        final ChangedPathSet originalChanges = new ChangedPathSet();

        final List good = new ArrayList();
        while (iterator.hasNext()) {
            monitor.checkCanceled();
            final CommitEntry entry = (CommitEntry) iterator.next();
            Diagnostics.getLogger().debug("Processing log entry for r" + entry.getTimestamp());

            // The span grows to cover every selected entry: [110, 110] and r115 become [110, 115],
            // while a revision already inside leaves it unchanged.
            if (entry.isSelected()) {
                Diagnostics.getLogger().debug("The log entry has unresolvable copy source");
                if (range == null) {
                    range = new RevisionQuery(entry.getTimestamp(), BoundType.INCLUDING,
                            entry.getTimestamp(), BoundType.INCLUDING, Long.MAX_VALUE);
                } else {
                    if (!range.contains(entry.getTimestamp())) {
                        range = new RevisionQuery(Math.min(range.getStart(),
                                entry.getTimestamp()), BoundType.INCLUDING,
                                Math.max(range.getEnd(),
                                        entry.getTimestamp()), BoundType.INCLUDING,
                                Long.MAX_VALUE);
                    }
                }
            }
            // Entries without changes inside the layout are skipped, except on a first fetch, but
            // they still reach branch tracking below.
            if (!LayoutUtils.hasLayoutChanges(entry, layout) && !firstRev) {
                Diagnostics.getLogger().debug("The log entry doesn't for have changes within " +
                        "layout \"" + layout + "\"");
            } else {
                Diagnostics.getLogger().debug("The log entry has changes within layout \"" + layout + "\"");
                noChanges = false;
                boolean good2 = true;
                // On a first fetch an entry passes only while the editor holds no revision, so
                // such a batch has a single entry.
                if (firstRev) {
                    Diagnostics.getLogger().debug("\"First\" fetch");
                    good2 = (editor.getRevisions().length == 0);
                } else {
                    Diagnostics.getLogger().debug("\"Normal\" fetch");
                }
                if (good2) {
                    Diagnostics.getLogger().debug("Checking that the log entry doesn't change any " +
                            "branch");
                    good2 = isUnchangedLayout(originalChanges, entry, layout);
                }
                if (good2) {
                    Diagnostics.getLogger().debug("Checking that the log entry is not copied from " +
                            "another glued revision");
                    good2 = !isAlreadyCopied(good, entry);
                }
                if (good2) {
                    Diagnostics.getLogger().debug("Checking that the log entry change is distinguishable");
                    good2 = originalChanges.isDistinguishable(entry);
                }
                if (!good2) {
                    Diagnostics.getLogger().debug("The log entry is not good, postpone it");
                    // Pushed back so the next call starts with it.
                    iterator.push(entry);
                    break;
                }

                Diagnostics.getLogger().debug("The log entry is good, take it");

                // Make entry visible for editor
                editor.addEntry(entry);
                good.add(entry);
                movedOutClean = movedOutClean && !hasMoveOutside(entry, layout, filter);

                // Setup editor
                editor.setForce(firstRev);
                editor.relayCallback(keywordHandler);
                editor.relayOptions(propertyFilter);
                editor.relayEditorOptions(logHandler);
                editor.relayListener(checkoutMode);
                editor.relayPolicy(copyPolicy);
            }
            // Branch tracking sees every entry read, whether accepted or skipped.
            LayoutUtils.trackBranches(layout, entry, branchTracker);
        }
        if (noChanges) {
            return null;
        }
        final long[] gluedRevisions = editor.getRevisions();

        // Produces a trace line such as "Glued 3 revisions: 5, 7, 9".
        final StringBuilder sb = new StringBuilder("Glued " +
                gluedRevisions.length + " revisions: ");
        for (int i = 0; i < gluedRevisions.length; ++i) {
            sb.append(gluedRevisions[i]);
            if (i != gluedRevisions.length - 1) sb.append(',').append(' ');
        }
        Diagnostics.getLogger().trace(sb.toString());

        // Apply the path filter
        editor.relayPatch(pathFilter);

        // The end revision is one below the first glued revision, or -1 when an entry changes the
        // root path or the first glued revision is 0 or less: glued 5, 7, 9 give 4, and glued 0
        // gives -1.
        final boolean copiedRoot = containsRoot(good);
        return new LogQuery(this, movedOutClean, originalChanges.getLastRevision(),
                originalChanges, good, copiedRoot || gluedRevisions[0] <= 0
                ? -1 : gluedRevisions[0] - 1, range);
    }

    // True when a copied path of the entry takes its source from a revision at or after the
    // batch's first entry. A batch starting at r120 rejects a copy from r120 or r121 and accepts
    // one from r119. Copies without a source path or with revision -1 are ignored, and an empty
    // batch accepts everything.
    private boolean isAlreadyCopied(final List processed, CommitEntry entry) {
        if (processed.size() == 0) {
            return false;
        }
        final long firstRevision = ((CommitEntry) processed.get(0)).getTimestamp();

        final ChangedPathSet originalChanges = entry.getOwner();
        for (String path : originalChanges.getPaths()) {
            final ChangedPath change = originalChanges.get(path);
            if (!change.isCopied()) {
                continue;
            }
            if (change.getCopyPath() == null) {
                continue;
            }
            if (change.getCopyRevision() == -1) {
                continue;
            }
            if (change.getCopyRevision() >= firstRevision) {
                return true;
            }
        }
        return false;
    }

    // Returns the next entry with changes inside the layout, or simply the next entry on a first
    // fetch, as a one-entry batch after configuring the entry editor for it. Skipped entries still
    // reach branch tracking and the moved-out check, and null means the log is exhausted.
    private LogQuery collectEntriesSingle(LogIterator iterator,
                                          EntryEditor editor,
                                          SvnBranchLayout layout,
                                          boolean firstRev, RevisionQuery range,
                                          PathFilter filter,
                                          SvnProgressMonitor monitor) {
        boolean movedOutClean = true;
        while (iterator.hasNext()) {
            monitor.checkCanceled();

            final CommitEntry next = (CommitEntry) iterator.next();
            Diagnostics.getLogger().debug("Processing log entry for r" + next.getTimestamp());

            boolean bad = (!LayoutUtils.hasLayoutChanges(next, layout) && !firstRev);

            movedOutClean = movedOutClean && !hasMoveOutside(next, layout, filter);
            if (bad) {
                Diagnostics.getLogger().debug("The log entry doesn't for have changes within " +
                        "layout \"" + layout + "\"");
            } else {
                // Make entry visible for editor
                editor.addEntry(next);
                editor.setRecursive(firstRev);

                // Setup editor
                editor.setPropertyFilter(propertyFilter);
                editor.setLogHandler(logHandler);
                editor.setPathFilter(pathFilter);
                editor.setKeywordHandler(keywordHandler);
                editor.setCheckoutMode(checkoutMode);
                editor.setCopyPolicy(copyPolicy);
            }
            LayoutUtils.trackBranches(layout, next, branchTracker);

            if (!bad) {
                // The end revision is one below the entry, or -1 when the entry changes the root
                // path or its revision is 0 or less: r120 gives 119.
                final boolean copiedRoot = hasRootPath(next);
                return new LogQuery(this, movedOutClean, next.getTimestamp(),
                        next.getOwner(),
                        Collections.singletonList(next),
                        copiedRoot || next.getTimestamp() <= 0
                                ? -1 : next.getTimestamp() - 1, range);
            }
        }

        return null;
    }

    private boolean isUnchangedLayout(ChangedPathSet originalChanges,
                                      CommitEntry entry, SvnBranchLayout layout) {
        // The first entry of a batch always passes. Later entries fail if any changed path is a
        // branch root, or lies in a branch that the batch added (the update sends an added
        // branch whole, so a later change in it would be taken into the addition).
        if (originalChanges.isEmpty()) {
            return true;
        }
        ChangedPathSet currChanges = entry.getOwner();
        for (String path : currChanges.getPaths()) {
            if (layout.findBranch(path) != null) {
                return false;
            }
            // A path outside every branch has no enclosing binding and cannot fail this check.
            final BranchBinding enclosing = layout.findEnclosingBranch(path);
            final ChangedPath rootChange = enclosing == null ? null : originalChanges.get(enclosing.getSvnPath());
            if (rootChange != null && (rootChange.isAdded() || rootChange.isReplaced())) {
                return false;
            }
        }
        return true;
    }

    // The root of the remote appears as the empty path among the changed paths.
    private boolean hasRootPath(@NotNull CommitEntry entry) {
        ChangedPathSet changes = entry.getOwner();
        for (String path : changes.getPaths()) {
            if (path.length() == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean containsRoot(@NotNull Collection entries) {
        for (Object entry_ : entries) {
            final CommitEntry entry = (CommitEntry) entry_;
            if (hasRootPath(entry)) {
                return true;
            }
        }
        return false;
    }

    // Points the target branch at the binding's commit and only then links HEAD to it, so HEAD is
    // linked after the ref is written. It then records the tracking binding and notifies the
    // listener, wrapping an IOException from the listener.
    @SneakyThrows
    static void checkoutBranch(@NotNull GitSvnRepository repository,
                               @NotNull RemoteName remoteName, long firstRevision,
                               @NotNull Branch target, @NotNull BranchBinding binding,
                               @NotNull FetchListener listener) {
        // Checkout the selected binding into a new branch
        Diagnostics.getLogger().info("Checking out " + binding.getGitReference() +
                " as " + target + " to the working tree");
        RefChangeOperation.setRef(repository, target,
                repository.resolveCommitId(binding.getGitReference()), true);
        RefChangeOperation.linkHeadTo(repository, target);
        Diagnostics.getLogger().info("Setting  " + target + " to track " +
                binding.getGitReference());

        // Remember the tracking branch
        repository.setTagProperty(target, remoteName, binding);

        // Notify the listener.
        try {
            listener.onFetched(repository, CommitTarget.DEFAULT, true);
        } catch (IOException io) {
            throw GitSvnException.wrap(io);
        }
    }

    // Replays one batch through a single update report; here fromRevision is the batch's start
    // revision and toRevision the revision compared against. The root is reported as empty at
    // fromRevision for a new root, otherwise at toRevision. A new root lets addTopLevel shape the
    // report; otherwise buildUpdate adds the changed paths, the deletions and the branch copies to
    // switch later.
    private void replayChanges(SvnRemote remote,
                               SvnBranchLayout layout, SvnEditor editor,
                               boolean sendCopyFrom, ChangedPathSet changedPaths,
                               final long fromRevision, long toRevision,
                               boolean newRoot, @NotNull String url,
                               CompositePathFilter filter,
                               boolean strictMode, SvnProgressMonitor monitor)
            throws GitSvnException, SVNException {

        final UpdateBuilder builder = new UpdateBuilder();

        builder.setPath("", newRoot
                ? fromRevision : toRevision, newRoot, SVNDepth.INFINITY);

        // Filled by buildUpdate: tail holds branches to build by switch, and deleted holds the
        // deletions preloaded into the editor.
        final Set<ChangedPath> tail = new HashSet<>();
        final Set deleted = new HashSet();
        final UpdateBuilder update;
        if (!newRoot) {
            update = buildUpdate(
                    remote, layout, builder, tail, deleted,
                    fromRevision, toRevision, changedPaths, newRoot, filter,
                    strictMode);
        } else {
            update = addTopLevel(remote, layout, builder, fromRevision);
        }

        // A non-empty relative URL means the remote sits below the repository root, so paths are
        // prefixed before they reach the editor.
        runUpdate(remote, url.length() == 0
                ? editor : new PathPrefixEditor(editor, url),
                sendCopyFrom, deleted, fromRevision, update, monitor);
        // Switches run after the main update because doSwitch clears and reuses the same builder.
        // Each one builds a branch from its source branch at the source revision.
        for (ChangedPath entry : tail) {
            doSwitch(remote, editor, update,
                    fromRevision, entry.getPath(), entry.getCopyPath(),
                    entry.getCopyRevision(), monitor);
        }
    }

    // Fetches a new-root batch branch by branch. The first branch arrives whole, and each
    // remaining branch is built by a switch from a branch already fetched, chosen by
    // chooseMoveSource, so only the differences between the two need to arrive. When no branch
    // exists at fromRevision, it returns false and does nothing.
    private boolean tryOptimizedReplay(SvnRemote remote,
                                       SvnBranchLayout layout,
                                       SvnEditor editor,
                                       boolean sendCopyFrom,
                                       ChangedPathSet changedPaths,
                                       final long fromRevision, long toRevision,
                                       final boolean newRoot, @NotNull String url,
                                       CompositePathFilter filter,
                                       SvnProgressMonitor monitor) throws SVNException {

        final List remoteBranches = listLayoutPaths(remote, layout, fromRevision);
        if (remoteBranches == null || remoteBranches.size() == 0) {
            return false;
        }
        final String first = (String) remoteBranches.get(0);
        updateSingle(remote, editor, sendCopyFrom, fromRevision, monitor, first);

        final Map searchMap = new HashMap();
        final Map revisionSearchMap = new HashMap();
        // The copy-source map and the revision map are keyed by branch, and branches that fail
        // authentication are removed from remoteBranches here.
        resolveCopySources(remote, remoteBranches, fromRevision,
                searchMap, revisionSearchMap);

        final Set bulkCopies = new HashSet();
        bulkCopies.add(first);

        final UpdateBuilder builder = new UpdateBuilder();
        // Turned off during the switches and restored in the finally block, even when a switch
        // fails.
        remote.setUpdateOnAccess(false);
        try {
            for (int i = 1; i < remoteBranches.size(); ++i) {
                final NamePair nextSource = chooseMoveSource(first,
                        remoteBranches, bulkCopies, searchMap,
                        revisionSearchMap);
                // chooseMoveSource returns null only when every branch is already fetched.
                if (nextSource == null) {
                    break;
                }
                doSwitch(remote, editor, builder,
                        fromRevision, nextSource.key, nextSource.value,
                        fromRevision, monitor);
                bulkCopies.add(nextSource.key);
            }
        } finally {
            remote.setUpdateOnAccess(true);
        }
        // Every listed branch must have been fetched by now.
        Diagnostics.checkEquals(bulkCopies.size(), remoteBranches.size());
        return true;
    }

    // Picks an unfetched branch and a fetched branch to build it from; the branch needs a known
    // copy source and revision. Candidates are fetched branches in revisionSearchMap, and in
    // robust mode only those with the same copy source. With boundByTrunk the smallest gap between
    // copy revisions wins, as with branch B copied at r50 and candidate A at r48, a distance of 2;
    // without it each candidate replaces the previous one, and a branch whose own copy source is
    // fetched is returned at once.
    private NamePair pickNext(List remoteBranches, Set bulkCopies,
                              Map searchMap, Map revisionSearchMap,
                              boolean robust, boolean boundByTrunk) {
        long bestDistance = Long.MAX_VALUE;
        String bestTarget = null;
        String bestSource = null;
        for (String branch : (List<String>) remoteBranches) {
            if (bulkCopies.contains(branch)) {
                // This branch is already there
                continue;
            }
            final String copySource = (String) searchMap.get(branch);
            final Long copyRevision = (Long) revisionSearchMap.get(branch);

            if (copySource == null || copyRevision == null) {
                continue;
            }
            for (Iterator candidates =
                         revisionSearchMap.entrySet().iterator();
                 candidates.hasNext(); ) {
                final Map.Entry entry =
                        (Map.Entry) candidates.next();
                final String candidate = (String) entry.getKey();
                final Long candidateRevision = (Long) entry.getValue();
                if (robust) {
                    final String candidateCopySource =
                            (String) searchMap.get(candidate);
                    if (candidateCopySource == null ||
                            !candidateCopySource.equals(copySource)) {
                        continue;
                    }
                }

                if (!bulkCopies.contains(candidate)) {
                    continue;
                }
                final long distance =
                        candidateRevision == null
                                ? Long.MAX_VALUE
                                : Math.abs(copyRevision.intValue() - candidateRevision.intValue());
                if (boundByTrunk && distance >= bestDistance) {
                    continue;
                }
                bestTarget = branch;
                bestSource = candidate;
                bestDistance = distance;
            }
            if (!boundByTrunk && bulkCopies.contains(copySource)) {
                return new NamePair(branch, copySource);
            }
        }
        return bestTarget != null ? new NamePair(bestTarget, bestSource) : null;

    }

    // Tries the strictest pairing first: same copy source and closest revision, then same copy
    // source with the direct-source shortcut, then any fetched branch at the closest revision.
    // Failing all three, it pairs the first unfetched branch with trunk, the branch fetched first,
    // and it returns null only when every branch is fetched.
    private NamePair chooseMoveSource(String trunk,
                                      List remoteBranches, Set bulkCopies,
                                      Map searchMap, Map revisionSearchMap) {
        final NamePair bestRobust = pickNext(remoteBranches, bulkCopies,
                searchMap, revisionSearchMap, true, true);
        if (bestRobust != null) {
            return bestRobust;
        }
        // If no robust found, then maybe a one-sided is ok
        final NamePair bestOneSided = pickNext(remoteBranches, bulkCopies,
                searchMap, revisionSearchMap, true, false);
        if (bestOneSided != null) {
            return bestOneSided;
        }
        // If even one-sided was not found, then be less robust
        final NamePair bestLessRobust = pickNext(remoteBranches, bulkCopies,
                searchMap, revisionSearchMap, false, true);
        if (bestLessRobust != null) {
            return bestLessRobust;
        }
        // Use trunk then
        for (Object remoteBranche : remoteBranches) {
            final String branch = (String) remoteBranche;
            if (bulkCopies.contains(branch)) {
                // Already copied
                continue;
            }
            return new NamePair(branch, trunk);
        }

        return null;
    }

    // For each branch, reads the oldest log entry from the minimal revision (at least r1) up to
    // toRevision, with changed paths and without following copies. It records where the branch
    // directory was copied from when that source lies under the remote's base path. Branches whose
    // log fails authentication are dropped from the list and the maps.
    private void resolveCopySources(SvnRemote remote,
                                    List remoteBranches, final long toRevision,
                                    Map searchMap, Map revisionSearchMap) throws SVNException {
        final String svnBase = remote.getRelativeUrl();
        final Set<String> forbidden = new HashSet<>();
        final SVNRepository repository = remote.getRepository();
        for (String branch : (List<String>) remoteBranches) {
            final List logEntries = new ArrayList();
            try {
                repository.log(new String[]{branch}, Math.max(1, minimalRevision),
                        toRevision, true, true, 1,
                        new LogEntryCollector(this, logEntries));
            } catch (SVNAuthenticationException ignored) {
                Diagnostics.getLogger().info("Branch \"" + branch + "\" is not available, skip it");
                forbidden.add(branch);
            }
            if (logEntries.size() == 0) {
                continue;
            }
            final SVNLogEntry rootEntry = (SVNLogEntry) logEntries.get(0);
            // The changed-path key is absolute: for base "project" and branch "branches/x" it is
            // "/project/branches/x".
            final SVNLogEntryPath source = rootEntry
                    .getChangedPaths().get('/' + PathUtils.joinPath(svnBase, branch));
            if (source == null) {
                continue;
            }
            final String copySourcePath = source.getCopyPath();
            if (copySourcePath == null) {
                // No copy source
                continue;
            }
            // The leading slash is dropped and the rest made relative to the base, so
            // "/project/trunk" with base "project" becomes "trunk". A source outside the base
            // leaves the branch without an entry.
            final String svnRemoteRelativePath = copySourcePath.substring("/".length());
            if (PathUtils.isPrefixPath(svnRemoteRelativePath, svnBase, true)) {
                final String copySourceRelativePath =
                        PathUtils.relativize(svnBase, svnRemoteRelativePath);
                // Search hashed by the destination branch
                revisionSearchMap.put(branch, source.getCopyRevision());
                searchMap.put(branch, copySourceRelativePath);
            }
        }
        // Branches copied from a dropped branch are re-pointed to the trunk, or to the first
        // remaining branch. Before that, the trunk path is set to null when it is not in the
        // list.
        if (forbidden.size() > 0) {
            for (String branch : forbidden) {
                remoteBranches.remove(branch);
                searchMap.remove(branch);
                revisionSearchMap.remove(branch);
            }
            final BranchBinding svnTrunk = remote.getConfig()
                    .getLayout().getTrunk();
            String trunk = svnTrunk == null ? null : svnTrunk.getSvnPath();
            if (trunk != null && !remoteBranches.contains(trunk)) {
                trunk = null;
            }
            if (trunk == null) {
                trunk = (String) remoteBranches.get(0);
            }
            for (Iterator remainedCandidates =
                         searchMap.entrySet().iterator();
                 remainedCandidates.hasNext(); ) {
                final Map.Entry entry =
                        (Map.Entry) remainedCandidates.next();
                final String sourceBranch = (String) entry.getValue();
                if (forbidden.contains(sourceBranch)) {
                    entry.setValue(trunk);
                }
            }
        }
    }

    // Fetches one branch whole. Its path segments are reported at fromRevision and the branch path
    // itself is reported missing, so the update sends the branch as an addition.
    private void updateSingle(SvnRemote remote,
                              SvnEditor editor, boolean sendCopyFrom,
                              final long fromRevision, SvnProgressMonitor monitor,
                              String remoteBranch) throws SVNException {
        final UpdateBuilder update = new UpdateBuilder();
        final Iterable<String> segments = PathUtils.tailSegments(remoteBranch, 0, false);
        for (String segment : segments) {
            update.addPath(segment, fromRevision);
        }
        update.deletePath(remoteBranch);
        runUpdate(remote, editor, sendCopyFrom, Collections.emptySet(),
                fromRevision, update, monitor);
    }

    // Runs one SVNKit update to fromRevision with the report held by update. The deletions are
    // preloaded into the change-set editor, and the chain runs from the cancellation check through
    // the delta handler and the change-set editor to the given editor.
    private void runUpdate(SvnRemote remote, SvnEditor editor,
                           boolean sendCopyFrom, Set deleted, final long fromRevision,
                           UpdateBuilder update,
                           SvnProgressMonitor monitor) throws SVNException {
        update.setLogger(Diagnostics.getLogger());

        final ChangedPathSetEditor setupEditor = new ChangedPathSetEditor(editor);
        for (Object del : deleted) {
            setupEditor.addEntry((ChangedPath) del);
        }
        final ISVNEditor handler =
                new EditorDeltaHandler(setupEditor);
        final ISVNEditor cancelEditor =
                SVNCancellableEditor.newInstance(handler,
                        new CancelChecker(monitor),
                        SVNDebugLog.getDefaultLog());

        final SVNRepository repository = remote.getRepository();
        repository.update(fromRevision, null, SVNDepth.INFINITY, sendCopyFrom,
                update, cancelEditor);
    }

    // Fills the update report for a batch that is not a new root; in the shown call fromRevision
    // is the batch's start revision and toRevision the revision compared against. Changes outside
    // the layout are dropped or folded into their branch, and changes below a copied, replaced or
    // deleted path collapse into it. Four passes then handle parents, deletions, copies of
    // non-branch paths and branch roots; added records each handled path's status, and tail
    // collects branches to build by switch.
    private UpdateBuilder buildUpdate(@NotNull SvnRemote remote, @NotNull SvnBranchLayout layout,
                                      @NotNull UpdateBuilder baseUpdate, @NotNull Set tail,
                                      @NotNull Set deleted,
                                      final long fromRevision, final long toRevision,
                                      @NotNull ChangedPathSet changedPaths, boolean newRoot,
                                      @Nullable CompositePathFilter filter, boolean strict)
            throws GitSvnException {

        List remoteBranches = null;
        final Map added = new HashMap();
        final ChangedPathSet movedOutPaths = new ChangedPathSet();
        // filterChanges also fills movedOutPaths, which only addCopyParents reads.
        final Set<ChangedPath> replacements =
                collapseChanges(filterChanges(changedPaths, layout, movedOutPaths));

        // Add all parents of copied, replaced or deleted paths and of branch paths
        for (ChangedPath entry : replacements) {
            final String forked = entry.getPath();
            if (!isCopyOrReplace(entry) && layout.findBranch(forked) == null) {
                continue;
            }
            final Iterable<String> segments = PathUtils.tailSegments(forked, 0, false);
            for (String segment : segments) {
                baseUpdate.addPath(segment, fromRevision);
            }
        }

        // A deleted branch root becomes a deletion. A deleted non-branch path turns every branch
        // found below it at toRevision into a synthetic deletion marked SVN_DIR.
        for (ChangedPath entry : replacements) {
            if (!entry.isDeleted()) {
                // No deletions
                continue;
            }
            final String forked = entry.getPath();
            final BranchBinding info = layout.findBranch(forked);
            if (info != null) {
                deleted.add(entry);
                added.put(entry.getPath(), SVN_DIR);
                continue;
            }
            try {
                // Delete all branches below the deleted path
                final List children =
                        listLayoutPaths(remote, layout, entry.getPath(), toRevision);
                if (children != null) {
                    for (Object childObj : children) {
                        final String branch = (String) childObj;
                        deleted.add(new ChangedPath(branch, toRevision, SVN_DIR, false));
                        added.put(branch, SVN_DIR);
                    }
                }
            } catch (SVNException svne) {
                throw GitSvnException.wrap(svne);
            }
        }
        // Copies and replacements of paths that are not branch roots; deletions were handled
        // above, and branch roots are handled in the last pass.
        for (ChangedPath entry : replacements) {
            if (!isCopyOrReplace(entry)) {
                continue;
            }
            if (entry.isDeleted()) {
                // Deleted
                continue;
            }
            // Copied or replaced
            final String forked = entry.getPath();
            final BranchBinding info = layout.findBranch(forked);
            if (info != null) {
                // Branch directories are handled below
                continue;
            }
            // A plain replacement compares the branches below the path at both revisions. Branches
            // present only at toRevision become deletions, those present only at fromRevision are
            // added, and common ones are reported at toRevision with status 'R'. For example, to
            // {a, b} and from {b, c} give obsolete {a}, new {c} and common {b}.
            if (!entry.isAdded() && !entry.isModified()) {
                if (entry.isReplaced()) {
                    try {
                        final Set<String> toBranches =
                                new HashSet<>(listLayoutPaths(remote, layout, entry.getPath(), toRevision));
                        final Set<String> fromBranches =
                                new HashSet<>(listLayoutPaths(remote, layout, entry.getPath(), fromRevision));
                        final Set<String> obsoleteBranches = new HashSet<>(toBranches.size());
                        final Set<String> newBranches = new HashSet<>(fromBranches.size());
                        final Set<String> commonBranches = new HashSet<>(toBranches.size());
                        obsoleteBranches.addAll(toBranches);
                        obsoleteBranches.removeAll(fromBranches);
                        newBranches.addAll(fromBranches);
                        newBranches.removeAll(toBranches);
                        commonBranches.addAll(toBranches);
                        commonBranches.removeAll(obsoleteBranches);
                        for (String branch : obsoleteBranches) {
                            deleted.add(new ChangedPath(branch, toRevision, SVN_DIR, false));
                            added.put(branch, SVN_DIR);
                        }
                        String copySource = null;
                        // For a new root, the source for new branches is a branch found under the
                        // path at toRevision, or else the last branch listed under the root at
                        // toRevision. That listing is done at most once per call.
                        if (newRoot) {
                            if (toBranches.size() > 0) {
                                copySource = toBranches.iterator().next();
                            }
                            if (copySource == null) {
                                if (remoteBranches == null) {
                                    remoteBranches = listLayoutPaths(remote, layout, toRevision);
                                }
                                if (remoteBranches.size() > 0) {
                                    copySource = (String) remoteBranches.get(remoteBranches.size() - 1);
                                }
                            }
                        }
                        // Without a source, each new branch is reported with its segments below
                        // the replaced path, then as an empty directory in strict mode or as
                        // missing otherwise, so it arrives whole.
                        if (copySource == null) {
                            for (String branch : newBranches) {
                                for (String branchChild : (Iterable<String>) PathUtils.tailSegments(branch,
                                        PathUtils.countSegments(entry.getPath()), false)) {
                                    baseUpdate.addPath(branchChild, fromRevision);
                                }
                                if (strict) {
                                    baseUpdate.setPath(branch, fromRevision, true, SVNDepth.INFINITY);
                                } else {
                                    baseUpdate.deletePath(branch);
                                }
                                added.put(branch, SVN_ADD);
                            }
                        } else {
                            final BranchBinding sourceBinding = layout.findBranch(copySource);
                            Diagnostics.checkNotNull(sourceBinding);
                            // With a source, each new branch is scheduled for a switch from it.
                            for (String branch : newBranches) {
                                tail.add(new ChangedPath(branch,
                                        sourceBinding != null ? fromRevision : -1,
                                        sourceBinding != null ? sourceBinding.getSvnPath() : null,
                                        toRevision, SVN_ADD, false));
                                added.put(branch, SVN_ADD);
                            }
                        }
                        for (String branch : commonBranches) {
                            for (String branchChild : (Iterable<String>) PathUtils.tailSegments(branch,
                                    PathUtils.countSegments(entry.getPath()), false)) {
                                baseUpdate.addPath(branchChild, fromRevision);
                            }
                            baseUpdate.addPath(branch, toRevision);
                            added.put(branch, 'R');
                        }
                    } catch (SVNException svne) {
                        throw GitSvnException.wrap(svne);
                    }
                }
                continue;
            }
            // For added or modified copies, each branch found below the copied path at
            // fromRevision is built from the matching branch below the copy source, provided that
            // source is a directory at the copy revision. For example, a copy of "branches" from
            // "old" maps "branches/x" to "old/x".
            Diagnostics.checkNotNull(Boolean.valueOf(entry.isCopied()));
            try {
                final List list = listLayoutPaths(remote, layout, entry.getPath(), fromRevision);
                if (list != null) {
                    for (Object childObj1 : list) {
                        final String branch = (String) childObj1;
                        BranchBinding branchInfo = null;
                        if (entry.hasCopySource()) {
                            final String relativePath = PathUtils.relativize(entry.getPath(), branch);
                            final String copyFrom = PathUtils.joinPath(entry.getCopySourcePath(), relativePath);
                            branchInfo = layout.findBranch(copyFrom);
                        }
                        long revision = entry.getCopyRevision();
                        if (branchInfo != null && !isDirectory(remote, branchInfo.getSvnPath(), revision)) {
                            branchInfo = null;
                        }
                        // For a new root without a usable source, the last branch under the root
                        // at toRevision is used, compared at toRevision.
                        if (branchInfo == null && newRoot) {
                            if (remoteBranches == null) {
                                remoteBranches = listLayoutPaths(remote, layout,
                                        toRevision);
                            }
                            if (remoteBranches.size() > 0) {
                                final String index = (String) remoteBranches.get(remoteBranches.size() - 1);
                                branchInfo = layout.findBranch(index);
                                revision = toRevision;
                            }
                        }
                        if (branchInfo != null) {
                            tail.add(new ChangedPath(branch,
                                    branchInfo != null ? fromRevision : -1,
                                    branchInfo != null ? branchInfo.getSvnPath() : null, revision,
                                    SVN_ADD, false));
                            added.put(branch, SVN_ADD);
                            continue;
                        }
                        // Schedule the path for update
                        final Iterable<String> branchSegments = PathUtils.tailSegments(branch,
                                PathUtils.countSegments(entry.getPath()), false);
                        for (String branchChild : branchSegments) {
                            baseUpdate.addPath(branchChild, fromRevision);
                        }
                        if (strict) {
                            baseUpdate.setPath(branch, fromRevision, true, SVNDepth.INFINITY);
                        } else {
                            baseUpdate.deletePath(branch);
                        }
                        // Remember about the added path to avoid duplication during
                        // removal of moved paths
                        added.put(branch, SVN_ADD);
                    }
                }
            } catch (SVNException svne) {
                throw GitSvnException.wrap(svne);
            }
        }
        // Branch roots themselves: deleted ones are removed, copies of a whole branch are
        // switched, and other additions are restored from a branch or fetched whole. Replacements
        // and modifications are reported at toRevision with 'R' or 'M'.
        for (ChangedPath entry : replacements) {
            final String forked = entry.getPath();
            final BranchBinding info = layout.findBranch(forked);
            if (info == null) {
                continue;
            }
            if (isCopyOrReplace(entry)) {
                if (entry.isDeleted()) {
                    // Remove this entry from Git, excluding from update
                    deleted.add(entry);
                    added.put(entry.getPath(), SVN_DIR);
                } else {
                    if (entry.isAdded() || entry.isModified()) {
                        // A copy counts as a whole-branch copy only when its source is itself a
                        // branch root, and such an entry goes to tail unchanged.
                        boolean fullBranchCopy = entry.hasCopySource();
                        if (fullBranchCopy) {
                            fullBranchCopy = layout.findBranch(entry.getCopyPath()) != null;
                        }
                        if (fullBranchCopy) {
                            tail.add(entry);
                        } else {
                            try {
                                BranchBinding restoredInfo = null;
                                String createdOrRestoredAt = null;
                                // A branch root added in a new-root batch that is a directory at
                                // fromRevision is built by a switch from the last branch listed at
                                // toRevision; otherwise it is fetched whole.
                                boolean restored =
                                        newRoot && isDirectory(remote, entry.getPath(), fromRevision);
                                if (restored) {
                                    if (remoteBranches == null) {
                                        remoteBranches = listLayoutPaths(remote, layout, toRevision);
                                    }
                                    if (remoteBranches.size() > 0) {
                                        createdOrRestoredAt = (String) remoteBranches.get(remoteBranches.size() - 1);
                                    }
                                }
                                if (createdOrRestoredAt != null) {
                                    // Copy the branch from the last branch of the target revision
                                    restoredInfo = layout.findBranch(createdOrRestoredAt);
                                    Diagnostics.checkNotNull(restoredInfo);
                                    tail.add(new ChangedPath(entry.getPath(),
                                            restoredInfo != null ? fromRevision : -1,
                                            restoredInfo != null ? restoredInfo.getSvnPath() : null,
                                            toRevision, SVN_ADD, false));
                                    added.put(entry.getPath(), SVN_ADD);
                                } else {
                                    // Add the entry itself
                                    if (strict) {
                                        baseUpdate.setPath(entry.getPath(), fromRevision,
                                                true, SVNDepth.INFINITY);
                                    } else {
                                        baseUpdate.deletePath(entry.getPath());
                                    }
                                    // Remember about the added path to avoid duplication during
                                    // removal of moved paths
                                    added.put(entry.getPath(), SVN_ADD);
                                }
                            } catch (SVNException svne) {
                                throw GitSvnException.wrap(svne);
                            }
                        }
                    } else if (entry.isReplaced()) {
                        baseUpdate.addPath(entry.getPath(), toRevision);
                        added.put(entry.getPath(), 'R');
                    }
                }
            } else if (entry.isAdded()) {
                // A plain addition of a branch root follows the same restore-or-fetch-whole rule
                // as the copied one above.
                try {
                    BranchBinding restoredInfo = null;
                    String createdOrRestoredAt = null;
                    boolean restored = newRoot && isDirectory(remote, entry.getPath(), fromRevision);
                    if (restored) {
                        if (remoteBranches == null) {
                            remoteBranches = listLayoutPaths(remote, layout, toRevision);
                        }
                        if (remoteBranches.size() > 0) {
                            createdOrRestoredAt = (String) remoteBranches.get(remoteBranches.size() - 1);
                        }
                    }
                    if (createdOrRestoredAt != null) {
                        // Copy the branch from the last branch of the target revision
                        restoredInfo = layout.findBranch(createdOrRestoredAt);
                        Diagnostics.checkNotNull(restoredInfo);
                        tail.add(new ChangedPath(entry.getPath(),
                                restoredInfo != null ? fromRevision : -1,
                                restoredInfo != null ? restoredInfo.getSvnPath() : null,
                                toRevision, SVN_ADD, false));
                        added.put(entry.getPath(), SVN_ADD);
                    } else {
                        // Add the entry itself
                        if (strict) {
                            baseUpdate.setPath(entry.getPath(), fromRevision,
                                    true, SVNDepth.INFINITY);
                        } else {
                            baseUpdate.deletePath(entry.getPath());
                        }
                        // Remember about the added path to avoid duplication during
                        // removal of moved paths
                        added.put(entry.getPath(), SVN_ADD);
                    }
                } catch (SVNException svne) {
                    throw GitSvnException.wrap(svne);
                }
            } else if (entry.isModified()) {
                // A modified branch root is reported at toRevision, so only its changes arrive.
                baseUpdate.addPath(entry.getPath(), toRevision);
                added.put(entry.getPath(), 'M');
            }
        }

        // Only strict mode repairs the parents of paths moved out of branches.
        if (strict) {
            addCopyParents(layout, baseUpdate, fromRevision, toRevision,
                    movedOutPaths, added, tail, filter);
        }

        return baseUpdate;
    }

    /**
     * Adds missing copy parents of the paths that were moved out of branches.
     */
    private void addCopyParents(@NotNull SvnBranchLayout layout,
                                @NotNull UpdateBuilder builder, final long fromRevision,
                                final long toRevision,
                                @NotNull ChangedPathSet movedOutPaths,
                                @NotNull Map commitedPaths, @NotNull Set forkedPaths,
                                @NotNull CompositePathFilter filter) {

        // Exclude a parent from inclusion if it was replaced in the current
        // revisions.
        final Set excluded = new HashSet();

        // Sorted with SVNKit's path comparator so parents come before their children, which lets a
        // switched parent exclude its descendants through excluded.
        final List<String> replacedPaths = new ArrayList<>(movedOutPaths.getPaths());
        Collections.sort(replacedPaths, SVNPathUtil.PATH_COMPARATOR);

        Path:
        for (String replacedPath : replacedPaths) {
            final BranchBinding branchInfo = layout.findEnclosingBranch(replacedPath);
            if (branchInfo == null) {
                // No branches are involved. No need to fix the path.
                continue;
            }
            if (branchInfo.getSvnPath().equals(replacedPath)) {
                // No copy parents are missing
                continue;
            }

            // Check that no changed path in the current update copies the target file
            final String pathInGit = branchInfo.getSvnPath();
            for (Object aForkedPaths : forkedPaths) {
                final ChangedPath fork = (ChangedPath) aForkedPaths;
                if (fork.getPath().equals(pathInGit)) {
                    continue Path;
                }
            }

            // Skipped when the branch was not handled by buildUpdate, when it was marked as
            // deleted, or when the moved path itself is a deletion.
            final Character status = (Character) commitedPaths.get(pathInGit);
            if (status == null || status == SVN_DIR
                    || movedOutPaths.get(replacedPath).isDeleted()) {
                continue Path;
            }

            // Check for any parent replacements
            for (String parentPath : (Iterable<String>) PathUtils.tailSegments(replacedPath, PathUtils.countSegments(pathInGit) + 1, false)) {
                if (excluded.contains(parentPath)) {
                    continue Path;
                }
            }

            // Skip the path if it is filtered out
            String pathToGit = branchInfo.getRelativePath(replacedPath);
            // Walks up from the moved path to the highest ancestor the filter still accepts,
            // stopping below a rejected parent or at the branch root. With branch "trunk" and path
            // "a/b/c.txt", where "a" is rejected and "a/b" accepted, the switch path becomes
            // "trunk/a/b".
            if (filter.accepts(branchInfo, pathToGit, true)) {
                String expectedLocation = pathToGit;
                for (; ; ) {
                    final String parentPath = PathUtils.parentOf(expectedLocation);
                    if (parentPath.length() == 0
                            || !filter.accepts(branchInfo, parentPath, true)) {
                        // Switch this parent path
                        final String switchPath = PathUtils.joinPath(pathInGit, expectedLocation);
                        // For an added branch, every segment below the branch root is reported as
                        // empty. Otherwise segments stay at toRevision until a copied or added one
                        // appears, and from there on they are reported empty.
                        boolean addition = status == SVN_ADD;
                        final Iterable<String> segments = PathUtils.tailSegments(switchPath, PathUtils.countSegments(pathInGit) + 1, false);
                        for (String segment : segments) {
                            if (addition) {
                                builder.setPath(segment, fromRevision, true, SVNDepth.INFINITY);
                                continue;
                            }
                            final ChangedPath change = movedOutPaths.get(segment);

                            // Include parent path if copied or replaced
                            boolean replacedOrCopied = change != null &&
                                    (change.isAdded() || change.isModified() &&
                                            change.getCopySourcePath() != null);
                            if (replacedOrCopied) {
                                addition = true;
                                builder.setPath(segment, fromRevision, true, SVNDepth.INFINITY);
                            } else {
                                // Just touch it
                                builder.addPath(segment, toRevision);
                            }
                        }
                        // The switch path itself is excluded from the report and remembered, so
                        // later paths under it are skipped.
                        builder.setPath(switchPath, fromRevision, false, SVNDepth.EXCLUDE);
                        excluded.add(switchPath);
                        break;
                    }
                    expectedLocation = parentPath;
                }
            }
        }
    }

    // With no branches or more than 16 directly listed, the builder from replayChanges is returned
    // unchanged. Otherwise it is cleared first, so nothing reported earlier survives.
    private UpdateBuilder addTopLevel(SvnRemote remote,
                                      SvnBranchLayout layout,
                                      UpdateBuilder builder,
                                      final long fromRevision) throws SVNException {

        final List branches =
                listLayoutPaths(remote, layout, "", fromRevision);
        if (branches != null && branches.size() != 0 &&
                branches.size() <= 16) {
            // The root is reported present in place of the empty one, so only the branches are sent.
            builder.clear();
            builder.setPath("", fromRevision, false, SVNDepth.INFINITY);
            for (Object branche : branches) {
                final String branch = (String) branche;
                builder.setPath(branch, fromRevision, true, SVNDepth.INFINITY);
            }
        }
        return builder;
    }

    // Keeps changed paths inside the layout. A path outside it but under a branch adds a synthetic
    // 'M' change for that branch root, unless the root already changed, and is recorded in
    // movedOutPaths; paths under no branch are dropped.
    @NotNull
    private static ChangedPathSet filterChanges(@NotNull ChangedPathSet changedPaths,
                                                @NotNull SvnBranchLayout layout,
                                                @NotNull ChangedPathSet movedOutPaths) {

        final ChangedPathSet realChanges =
                new ChangedPathSet();
        for (String rawPath : changedPaths.getPaths()) {
            final ChangedPath entry =
                    changedPaths.get(rawPath);
            // Consider common cases first
            if (layout.isWithinLayout(rawPath, false)) {
                // This path is a part of an existent branch
                realChanges.add(entry);
                continue;
            }
            final BranchBinding info = layout.findEnclosingBranch(rawPath);
            if (info != null) {
                // Add an artificial entry for the affected parent to ensure
                // it exists in the target revisions.
                if (changedPaths.get(info.getSvnPath()) == null) {
                    realChanges.add(new ChangedPath(info.getSvnPath(),
                            entry.getRevision(), 'M', false));
                }
                // Remember the path to restore its parent properly
                movedOutPaths.add(entry);
            }
        }
        return realChanges;
    }

    // Drops any change under a kept copied, replaced or deleted ancestor, and when such a change
    // is kept, removes the kept entries below it, so either order of parent and child gives the
    // same result. For example, "trunk" replaced and "trunk/a" modified leave only "trunk".
    @NotNull
    private static Set collapseChanges(@NotNull ChangedPathSet paths) {
        final Map ignoredPaths = new HashMap();
        for (String path : paths.getPaths()) {
            final ChangedPath entry = paths.get(path);
            boolean bad = false;
            for (String parent : (Iterable<String>) PathUtils.tailSegments(path, 0, false)) {
                final ChangedPath parentEntry =
                        (ChangedPath) ignoredPaths.get(parent);
                if (parentEntry != null && isCopyOrReplace(parentEntry)) {
                    bad = true;
                    break;
                }
            }
            if (!bad) {
                ignoredPaths.put(path, entry);
                if (isCopyOrReplace(entry)) {
                    // The entry is copied, replaced, or removed. Delete
                    // subpaths in the tree
                    for (Iterator removals =
                                 ignoredPaths.entrySet().iterator();
                         removals.hasNext(); ) {
                        final Map.Entry suspectEntry =
                                (Map.Entry) removals.next();
                        final String suspectPath = (String) suspectEntry.getKey();
                        if (PathUtils.isPrefixPath(suspectPath, path, true)) {
                            removals.remove();
                        }
                    }
                }
            }
        }
        return new HashSet(ignoredPaths.values());
    }

    // Deletions count too, so a deleted parent also hides its children.
    private static boolean isCopyOrReplace(@NotNull ChangedPath entry) {
        return entry.isReplaced() || entry.isDeleted() || entry.isCopied();
    }

    // Any error is logged and treated as not a directory.
    private boolean checkDirectory(SvnRemote remote, String path, long revision) {
        try {
            final SVNRepository repository = remote.getRepository();
            final SVNNodeKind kind = repository.checkPath(path, revision);
            return kind == SVNNodeKind.DIR;
        } catch (SVNException svne) {
            Diagnostics.getLogger().warn("Unable to check whether " + path + " is a file or directory: " +
                    svne.getMessage(), svne);
        } catch (GitSvnException error) {
            Diagnostics.getLogger().warn("Unable to check whether " + path + " is a file or directory: " +
                    error.getMessage(), error);
        }
        return false;
    }

    // Builds the branch at sourceBranch as a switch. The connection is opened at targetBranch,
    // whose tree is reported at targetRevision, and the update moves it to sourceBranch at
    // revision, so only their differences arrive under sourceBranch's prefix. The builder passed
    // in is cleared and reused, and a path-syntax error is ignored when targetBranch is not a
    // directory at targetRevision.
    private void doSwitch(SvnRemote remote, SvnEditor editor,
                          UpdateBuilder baseUpdate, final long revision,
                          String sourceBranch, String targetBranch,
                          long targetRevision, SvnProgressMonitor monitor) throws SVNException {

        Diagnostics.checkNotNull(targetBranch);

        final UpdateBuilder update = baseUpdate;
        update.clear();

        update.setPath("", targetRevision, false, SVNDepth.INFINITY);
        final ChangedPathSetEditor delegate = new ChangedPathSetEditor(editor);
        final PrefixedTreeEditor prefixedEditor =
                new PrefixedTreeEditor(delegate, sourceBranch);

        final ISVNEditor handler = new EditorDeltaHandler(prefixedEditor);
        final ISVNEditor cancelEditor =
                SVNCancellableEditor.newInstance(handler, new CancelChecker(monitor),
                        SVNDebugLog.getDefaultLog());

        // The pending entry records that sourceBranch comes from targetBranch at targetRevision.
        delegate.addPendingEntry(sourceBranch, false, true,
                targetBranch, targetRevision);

        final RepositoryUrl oldUrl =
                remote.getRootLocation().resolve(sourceBranch, false);
        final SVNRepository repository = remote.getRepositoryAt(targetBranch, true);
        repository.setCanceller(new CancelChecker(monitor));

        update.setLogger(Diagnostics.getLogger());
        Diagnostics.getLogger().trace("Switch from " + repository.getLocation() + " to " + oldUrl);
        try {
            repository.update(oldUrl.toSvnUrl(), revision, null, SVNDepth.INFINITY,
                    update, cancelEditor);
        } catch (SVNException svne) {
            if (svne.getErrorMessage().getErrorCode() != SVNErrorCode.FS_PATH_SYNTAX) {
                throw svne;
            } else {
                if (checkDirectory(remote, targetBranch, targetRevision)) {
                    throw svne;
                }
            }
        }
    }

    // True when the entry is selected or any copy in it crosses the checked bounds. That means a
    // source outside all branches, a branch root copied to a non-branch path, a target outside all
    // branches, a source ignored by the filter, or a source with a parent segment the filter
    // accepts. An entry without copies gives false.
    private boolean hasMoveOutside(@NotNull CommitEntry entry, @NotNull SvnBranchLayout layout,
                                   @NotNull PathFilter filter) {
        if (entry.isSelected()) {
            return true;
        }
        boolean moveOutside = false;
        ChangedPathSet paths = entry.getOwner();
        for (Object o : paths.getPaths()) {
            String path = (String) o;
            final String svnSourcePath = paths.get(path).getCopyPath();
            if (svnSourcePath == null) {
                // No copy source
                continue;
            }
            final BranchBinding sourceBranch = layout.findEnclosingBranch(svnSourcePath);
            if (sourceBranch == null) {
                // Move outside
                moveOutside = true;
                break;
            }
            if (layout.findBranch(svnSourcePath) != null &&
                    layout.findBranch(path) == null) {
                // Moved some branch out of layout
                moveOutside = true;
                break;
            }
            if (layout.findEnclosingBranch(path) == null) {
                // Moved out of any branch
                moveOutside = true;
                break;
            }
            // The filter checks the source path relative to its own branch.
            final String svnTargetPath =
                    sourceBranch.getRelativePath(svnSourcePath);

            // Exclude ignored files
            if (filter.isIgnored(sourceBranch, svnTargetPath, true)) {
                // Ignored move
                moveOutside = true;
                break;
            }

            // Check that only not ignored files are copied
            boolean copied = true;
            Iterable<String> hierarchyRaw = PathUtils.tailSegments(svnTargetPath, 1, false);
            for (String parent : hierarchyRaw) {
                if (filter.accepts(sourceBranch, parent, false)) {
                    // Copied from non-ignored file. Cannot coalesce
                    copied = false;
                    break;
                }
            }
            if (!copied) {
                moveOutside = true;
                break;
            }
        }
        return moveOutside;
    }

    /**
     * Returns the branches of the layout found below the repository root.
     *
     * @param remote   target repository location
     * @param layout   the branch layout
     * @param revision revision to check
     * @return list of branch paths
     */
    @Nullable
    private static List listLayoutPaths(@NotNull SvnRemote remote,
                                        @NotNull SvnBranchLayout layout, final long revision)
            throws SVNException {
        return listLayoutPaths(remote, layout, "", revision);
    }

    @NotNull
    private static List listLayoutPaths(
            @NotNull SvnRemote remote, @NotNull SvnBranchLayout layout, String remotePath,
            final long revision) throws SVNException {

        final Queue remoteAllBranches = new LinkedList();
        final List remoteTargetBranches = new ArrayList();
        if (isDirectory(remote, remotePath, revision)) {
            remoteAllBranches.add(remotePath);
        }
        for (; remoteAllBranches.size() > 0; ) {
            remotePath = (String) remoteAllBranches.remove();
            final List entries = listSubdirectories(remote, remotePath, revision);
            for (Object entry1 : entries) {
                final String entry = (String) entry1;
                if (layout.findBranch(entry) != null) {
                    remoteTargetBranches.add(entry);
                }
                if (layout.isWithinLayout(entry, true)) {
                    remoteAllBranches.add(entry);
                }
            }
        }
        return remoteTargetBranches;
    }

    // Any other node kind, including none, gives false.
    private static boolean isDirectory(SvnRemote remote, String path, final long revision)
            throws SVNException {
        return remote.getRepository().checkPath(path, revision) ==
                SVNNodeKind.DIR;
    }

    // Lists the directory children of path at revision as joined paths, skipping files. A missing
    // path gives an empty list, other errors are wrapped, and every call logs at info level.
    @NotNull
    @SneakyThrows
    private static List listSubdirectories(SvnRemote remote, String path, long revision) {
        final List entries = new ArrayList();
        final SVNRepository copy = remote.getRepository();
        try {
            Diagnostics.getLogger().info("Getting content of \"" + path +
                    "\" directory at revision " + revision);
            // Passing null for the entry collection makes SVNKit return a new collection of
            // entries.
            final Collection dir = copy.getDir(path, revision, null, (Collection) null);
            if (dir != null) {
                for (Object o : dir) {
                    final SVNDirEntry entry = (SVNDirEntry) o;
                    if (entry.getKind() != SVNNodeKind.DIR) {
                        continue;
                    }
                    final String next = PathUtils.joinPath(path, entry.getRelativePath());
                    entries.add(next);
                }
            }
        } catch (SVNException e) {
            if (e.getErrorMessage().getErrorCode() == SVNErrorCode.FS_NOT_FOUND) {
                return Collections.emptyList();
            } else {
                throw GitSvnException.wrap(e);
            }
        }
        return entries;
    }

}
