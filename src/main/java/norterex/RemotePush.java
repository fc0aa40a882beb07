/*
 * Pushes the local Git commits of one branch to an SVN repository, one revision at a time, and
 * then brings local history in line with what the SVN side now holds. run calls pushCommits, which
 * reads the branch history into a PushState. If a target SVN branch must be created or replaced,
 * that happens first as a separate commit. Then the last commit of the pending list is sent
 * through SvnCommitOperation, again and again. Each step returns a new PushState with head, base,
 * revision and rebase queue, while repository, source, target and conflict on the instance change
 * as the push goes on. In sync mode each new revision is fetched back and the remaining local
 * commits are rebased onto it, with commitMap and pushedIds tracking which original commits were
 * sent.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds both the caller's options and the state of a running push. repository, source, target and
 * conflict are overwritten by collectCommits, updateFromLog and pushRevision, so their configured
 * values only hold until the push starts changing them.
 */
public class RemotePush extends AbstractOperation {
    private final GitSvnRewriteHooks rebaser;
    /**
     * SVN remote context. It comes from the SVN settings of the history, or from the configured
     * remoteId when all history is local.
     */
    private SvnRemote repository;
    /**
     * SVN branch binding that commits are sent to. It is null when all history is local, and
     * pushRevision replaces it with target after the first commit to a new branch.
     */
    private BranchBinding source;
    private Branch branch;
    private boolean reuse;
    private boolean fresh;
    private FileRevisionHandler handler;
    /**
     * Branch to create or replace before pushing. Whenever conflict is true this is non-null:
     * prepare checks it, updateFromLog sets conflict only when a target exists, and pushRevision
     * clears both together.
     */
    private BranchBinding target;
    private boolean overwrite;
    private String commitMessage;
    /**
     * When true and the target differs or replace is set, pushHistory first creates the branch
     * with a commit of its own before any local commit is sent.
     */
    private boolean conflict;
    private boolean replace;
    private boolean merge;
    private boolean rebase;
    private boolean sendEnabled;
    private RemoteName remoteId;
    private boolean autoPull;
    private Collection excluded;
    /**
     * Passed unchanged into every PushState built here. prepare range-checks it only when rebase
     * is off.
     */
    private int limit;
    private PropertyProvider logFilter;
    private boolean allowEmpty;
    private PersonIdentResolver commitOptions;
    private boolean sync;
    private boolean keepOrder;
    /**
     * Collects commits that a sync fetch brought in and that carry a revision other than the one
     * just pushed. When null, that recording and the merge check in verifyMerge are both skipped.
     */
    private FetchedCommits fetchedChanges;
    private boolean lenient;
    /**
     * Filled only in rebase mode. Each original commit id maps to its current id: updateCommitMap
     * moves the value to the rewritten commit, and markReplacedCommit sets it to the zero ref when
     * no SVN revision resulted.
     */
    private final Map commitMap;
    /**
     * Original ids, taken from commitMap keys, of the commits whose push produced an SVN revision.
     * Filled only in rebase mode.
     */
    private final Set pushedIds;

    public RemotePush(@NotNull GitSvnRepository repo, @NotNull GitSvnRewriteHooks rebaser) {
        super(repo);
        this.rebaser = rebaser;
        this.commitMap = new HashMap();
        this.pushedIds = new HashSet();
    }

    /**
     * The handler, if set, is called once after the whole run. It receives the remote URL, the
     * branch, the final head id and the final revision, not per-commit results.
     */
    @Override
    public void run(@NotNull SvnProgressMonitor monitor) {
        PushState state = pushCommits(monitor);
        if (this.handler != null) {
            CommitId id = CommitId.fromObjectId(state.head.getId());
            this.handler.handle(
                this.repository.getUrl(),
                this.branch,
                id,
                0L,
                true,
                this.source,
                state.revision,
                false,
                false
            );
        }

    }

    /**
     * Checks the option combinations before the run. A branch is always required, a target only
     * when conflict is set, and merge is accepted only together with rebase. limit is
     * range-checked only when rebase is off.
     */
    @Override
    protected void prepare() {
        Diagnostics.requireNonNull(this.branch);
        if (this.conflict) {
            Diagnostics.requireNonNull(this.target);
        }

        Diagnostics.requireNonNull(this.rebaser);
        if (!this.rebase) {
            Diagnostics.requireRange(0, this.limit);
        }

        if (this.merge) {
            Diagnostics.requireTrue(this.rebase);
        }

    }

    /**
     * Default options: reuse, sync, sending, allow-empty, keep-order and lenient are on, and the
     * rest are off, zero or null. branch, rebase and excluded are not touched here, so they keep
     * whatever a caller set.
     */
    @Override
    protected void init() {
        this.setReuse(true);
        this.setFresh(false);
        this.setTarget((BranchBinding)null);
        this.setOverwrite(false);
        this.setHandler((FileRevisionHandler)null);
        this.setConflict(false);
        this.setReplace(false);
        this.setMerge(false);
        this.setRemoteId((RemoteName)null);
        this.setAutoPull(false);
        this.setLimit(0);
        this.setLogFilter(PropertyProvider.DEFAULT);
        this.setAllowEmpty(true);
        this.setCommitOptions(PersonIdentResolver.DEFAULT);
        this.setSync(true);
        this.setSendEnabled(true);
        this.setCommitMessage((String)null);
        this.setKeepOrder(true);
        this.setFetchedChanges((FetchedCommits)null);
        this.setLenient(true);
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public void setReuse(boolean reuse) {
        this.reuse = reuse;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public boolean getSync() {
        return this.sync;
    }

    public void setTarget(BranchBinding target) {
        this.target = target;
    }

    public void setFresh(boolean fresh) {
        this.fresh = fresh;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setHandler(FileRevisionHandler handler) {
        this.handler = handler;
    }

    public void setConflict(boolean conflict) {
        this.conflict = conflict;
    }

    public void setReplace(boolean replace) {
        this.replace = replace;
    }

    public void setRebase(boolean rebase) {
        this.rebase = rebase;
    }

    public void setMerge(boolean merge) {
        this.merge = merge;
    }

    public void setRemoteId(RemoteName remoteId) {
        this.remoteId = remoteId;
    }

    public void setAutoPull(boolean autoPull) {
        this.autoPull = autoPull;
    }

    /**
     * Passed to the TagAdjuster that rebaseOnto installs on the history rewriter.
     */
    public void setExcluded(Collection excluded) {
        this.excluded = excluded;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Despite the name, used only as SvnFetcher.setIgnoreBranches for the fetches that sync mode
     * runs.
     */
    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    public void setCommitOptions(PersonIdentResolver commitOptions) {
        this.commitOptions = commitOptions;
    }

    public void setLogFilter(PropertyProvider logFilter) {
        this.logFilter = logFilter;
    }

    public void setSendEnabled(boolean sendEnabled) {
        this.sendEnabled = sendEnabled;
    }

    public void setCommitMessage(String commitMessage) {
        this.commitMessage = commitMessage;
    }

    /**
     * Becomes RangeUtil.setSubtractMerged when mergeInfoFor computes merge info.
     */
    public void setKeepOrder(boolean keepOrder) {
        this.keepOrder = keepOrder;
    }

    public void setFetchedChanges(@Nullable FetchedCommits fetchedChanges) {
        this.fetchedChanges = fetchedChanges;
    }

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    @Nullable
    public FetchedCommits getFetchedChanges() {
        return this.fetchedChanges;
    }

    /**
     * Returns the live field rather than a copy, so callers see the entries that later pushes
     * record.
     */
    public Map getCommitMap() {
        return this.commitMap;
    }

    public Set getPushedIds() {
        return this.pushedIds;
    }

    @NotNull
    @SneakyThrows
    private PushState pushCommits(@NotNull SvnProgressMonitor monitor) {
        // HEAD is captured before anything moves. It is restored after a successful push and after
        // any failure except a conflict.
        CommitTarget commitTarget = this.repo.resolveRef(BranchName.HEAD);
        // A rebase session is started only for a non-fresh push in a repository that has a working
        // tree.
        if (!this.fresh && !this.repo.isBare()) {
            this.startRebase();
        }

        PushState state = this.collectCommits(this.branch);
        this.recordOriginalCommits(state);
        // The root-only check has to come after collectCommits, because this.repository is only
        // resolved there.
        if (this.repo.isRootOnlyRemote(this.repository.getUrl())) {
            throw new GitSvnException("The repository is \"snapshot\", unable to push");
        } else {
            // Without autoPull, the remote's UUID is verified before any commit is sent.
            if (!this.autoPull) {
                this.fetchRemote();
            }

            PushState result;
            try {
                result = this.pushHistory(state, monitor);
                this.restoreAfter(commitTarget);
            } catch (PushConflictException ex) {
                throw ex;
            } catch (GitSvnException ex) {
                this.restoreAfter(commitTarget);
                throw ex;
            }

            if (result == null) {
                throw new IllegalStateException("@NotNull method must not return null");
            } else {
                return result;
            }
        }
    }

    /**
     * Re-applies the captured HEAD only in sync mode and only when it was symbolic. A detached
     * HEAD is left where the push moved it.
     */
    private void restoreAfter(CommitTarget target) throws GitSvnException {
        if (this.getSync()) {
            if (target.isSymbolic()) {
                this.applyChanges(target);
            }
        }

    }

    @NotNull
    private PushState collectCommits(@NotNull Branch branch) {
        FetchSession session = this.repo.getHistory(branch);
        List commits = new ArrayList();
        CommitIterator iter = session.commitIterator();

        // Reading stops at the first null element as well as at the end of the iterator.
        while(iter.hasNext()) {
            RevCommit commit = (RevCommit)iter.next();
            if (commit == null) {
                break;
            }

            commits.add(commit);
        }

        RevCommit commit;
        long revision;
        // With no SVN-linked commit in the history there is no binding to derive the branch from.
        // The remote therefore must come from remoteId, and the starting revision is the last
        // fetched one.
        if (session.isAllLocal()) {
            commit = null;
            Diagnostics.requireNonNull(this.remoteId, "All history consists of local commits, don't know remoteId and branch where to send commits.");
            this.resolveRemote();
            revision = this.repository.getLastFetchedRevision();
        } else {
            commit = session.getLatestCommit();
            // The remote and branch come from the latest SVN commit of the history.
            this.updateFromLog(session, commits.size() != 0);
            Diagnostics.assertNotNull(this.repository);
            Diagnostics.assertNotNull(this.source);
            revision = session.getLatestRevision();
        }

        // Head and base both start at the latest SVN-linked commit, or null for all-local history.
        // A storedRevision of -1 means no revision has been sent yet.
        return new PushState(
            commits,
            this.limit,
            commit,
            commit,
            revision,
            false,
            -1L,
            this.createListener()
        );
    }

    /**
     * Only verifies the remote's UUID; no commits are fetched here.
     */
    private void fetchRemote() throws GitSvnException {
        this.repository.verifyUuid();
    }

    /**
     * Hands the target to the rebaser first and only then moves HEAD to it. An IOException from
     * either step becomes a GitSvnException.
     */
    private void applyChanges(@NotNull CommitTarget target) throws GitSvnException {
        try {
            this.rebaser.applyTarget(this.repo, target, true);
            RefChangeOperation.applyRefChange(this.repo, BranchName.HEAD, target);
        } catch (IOException e) {
            throw GitSvnException.wrap(e);
        }
    }

    private void startRebase() {
        this.rebaser.start(this.repo);
    }

    /**
     * source is set to null because remote settings alone give no branch binding.
     */
    private void resolveRemote() {
        SvnRemoteSettings settings = this.repo.getRemoteConfig().getExistingRemote(this.remoteId);
        this.repository = this.repo.createRemoteContext(settings);
        this.source = null;
    }

    private void updateFromLog(@NotNull FetchSession session, boolean hasCommits) {
        SvnRemoteSettings settings = session.getRemoteSettings();
        this.repository = this.repo.createRemoteContext(settings);
        this.source = Diagnostics.requireNonNull(session.getBinding());
        // A differing target with no commits to push forces a branch copy. If the target equals
        // the current branch and replace is off, the copy would change nothing, so target and
        // conflict are dropped. With commits present and a differing target, conflict keeps its
        // configured value.
        if (this.target != null && !this.source.equals(this.target) && !hasCommits) {
            this.conflict = true;
        } else if (this.source.equals(this.target) && !this.replace) {
            this.target = null;
            this.conflict = false;
        }

    }

    @NotNull
    protected PushState pushHistory(@NotNull PushState state, @NotNull SvnProgressMonitor monitor) throws GitSvnException {
        // The branch is only copied when there is an SVN-linked head to copy from.
        if (this.needsBranchCopy() && state.head != null) {
            state = this.createBranch(state, monitor);
        }

        // Each pushOne sends one commit and returns a state whose pending list is one shorter.
        while(state.hasCommits()) {
            state = this.pushOne(state, monitor);
        }

        // In sync mode, the commits still listed are rebased onto the final head. The pending list
        // is then rebuilt from the branch's history as it stands after that rewrite.
        if (this.getSync()) {
            CommitId headId = CommitId.fromObjectId(state.head);
            this.pushSequence(state.base, state.commits, (CommitQueue) state.rebaseState, headId, false);
            List list = this.collectLog(this.repo, this.branch);
            state = new PushState(
                list,
                this.limit,
                state.head,
                state.base,
                state.revision,
                false,
                state.storedRevision,
                state.rebaseState
            );
        }

        PushState result = state;
        if (result == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return result;
        }
    }

    @NotNull
    private PushState pushOne(@NotNull PushState state, @NotNull SvnProgressMonitor monitor) throws GitSvnException {
        monitor.checkCancelled();
        // The last list element is sent first, and pushCommit drops it from the list it returns.
        RevCommit commit = state.pollLast();
        PushState next = this.pushCommit(state, commit, this.messageOf(commit), monitor);
        PushState out;
        if (this.getSync()) {
            out = this.finishPush(next, true);
        } else {
            // Without sync nothing is fetched back, so a new revision is recorded locally instead.
            // The commit gets SVN metadata, the revision is mapped to it for the source's git ref,
            // and the last fetched revision moves forward.
            if (next.storedRevision != -1L) {
                GitObjectId commitId = GitObjectId.fromNonNullId(commit);
                String svnPath = this.source.getSvnPath();
                RepositoryUrl url = this.repository.getConfig().getUrlResolver().resolve(svnPath, false);
                SvnCommitMetadata metadata = new SvnCommitMetadata(url, next.storedRevision, this.repository.getUuid());
                this.repo.getRepositoryView().storeMetadata(commitId, metadata);
                this.repo.getRepositoryView()
                    .recordRevision(this.repository.getUuid(), this.source.getGitReference(), next.storedRevision, commitId);
                this.repository.updateLastFetchedRevision(next.storedRevision);
            }

            // Example: with previous revision 41 and a commit that yields 42, the next state
            // carries 42; if pushRevision returned -1 it stays at 41. Head and base both become
            // the commit just sent.
            out = new PushState(
                next.commits,
                next.limit,
                commit,
                commit,
                next.storedRevision == -1L ? next.revision : next.storedRevision,
                false,
                next.storedRevision,
                next.rebaseState
            );
        }

        PushState result = out;
        if (result == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return result;
        }
    }

    @NotNull
    private PushState pushCommit(
        @NotNull PushState state,
        @NotNull RevCommit commit,
        @NotNull String message,
        @NotNull SvnProgressMonitor monitor
    ) throws PushCommitException {
        // base is null before any SVN-linked commit exists, which gives a null base tree. The
        // commit is sent as the change between the base tree and its own tree.
        CommitId baseTree = this.treeIdOf(state.base);
        CommitId commitTree = this.treeIdOf(commit);
        if (this.merge && this.isMergeCommit(commit)) {
            this.verifyMerge(commit);
        }

        MergeInfoSummary summary = this.mergeInfoFor(commit);

        try {
            // A result of -1 means no revision was created, and the commit map then marks the
            // commit as replaced instead of pushed. Both mark methods read the last element of
            // state.commits, so they must run before the list is shortened below.
            long revision = this.pushRevision(baseTree, commitTree, monitor, message, state.revision, summary);
            if (revision != -1L) {
                this.markRecordedCommit(state);
            } else {
                this.markReplacedCommit(state);
            }

            // The returned state drops the sent commit and makes it the new base. It keeps the old
            // head and revision for finishPush, puts the new revision (or -1) in storedRevision,
            // and sets merged when merge info was sent.
            return new PushState(
                state.commits.subList(0, state.commits.size() - 1),
                this.limit,
                state.head,
                commit,
                state.revision,
                summary != null,
                revision,
                state.rebaseState
            );
        } catch (PushCommitException e) {
            // On failure in sync mode, the remaining commits are rebased onto the current head
            // before the exception propagates; the rebuilt log is discarded.
            if (this.getSync()) {
                CommitId headId = CommitId.fromObjectId(state.head);
                if (state.base != null) {
                    this.pushSequence(state.base, state.commits, (CommitQueue) state.rebaseState, headId, false);
                }

                this.collectLog(this.repo, this.branch);
            }

            throw e;
        }
    }

    /**
     * Refuses to send a merge commit whose ancestry reaches any commit gathered in fetchedChanges.
     * An absent or empty collection lets every commit through.
     */
    @SneakyThrows
    private void verifyMerge(@NotNull RevCommit commit) {
        FetchedCommits fetched = this.getFetchedChanges();
        if (fetched != null) {
            List list = fetched.getCommits();
            if (list.size() > 0 && this.containsAny(commit, list)) {
                throw new GitSvnException("Unable to send merge commit " + commit.getName() + " to the SVN repository." + " While sending we've fetched commits that were done by someone else: " + fetched + ". Please review fetched changes and retry.");
            }
        }
    }

    /**
     * Walks the whole ancestry of the commit with no filter and checks each step against the list
     * with List.contains. The cost therefore grows with history length times list size, and the
     * walk is disposed on every exit path.
     */
    @SneakyThrows
    private boolean containsAny(
        @NotNull RevCommit commit,
        @NotNull List list
    ) {
        RevWalk walk = new RevWalk(this.repo.getRepository());

        try {
            walk.reset();
            walk.markStart(walk.lookupCommit(commit.getId()));
            walk.setRevFilter(RevFilter.ALL);
            Iterator walked = walk.iterator();

            while(walked.hasNext()) {
                RevCommit listCommit = (RevCommit)walked.next();
                if (list.contains(listCommit)) {
                    return true;
                }
            }

            return false;
        } catch (IOException e) {
            throw GitSvnException.wrap(e);
        } finally {
            walk.dispose();
        }
    }

    /**
     * A null commit gives a null tree id, which is how a missing base reaches pushRevision.
     */
    @Nullable
    private CommitId treeIdOf(@Nullable RevCommit commit) {
        return commit != null ? CommitId.fromObjectId(commit.getTree()) : null;
    }

    /**
     * The message is taken from the commit with comments cleaned out and then normalized, and it
     * is used once per pushed revision.
     */
    @NotNull
    private String messageOf(@NotNull RevCommit commit) {
        String message = MessageUtil.normalize(GitUtil.getCleanMessage(commit));
        if (message == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return message;
        }
    }

    /**
     * conflict implies a non-null target, so targetDiffers can dereference target safely here.
     */
    private boolean needsBranchCopy() {
        return this.conflict && this.targetDiffers();
    }

    /**
     * Returns null when merge mode is off. Otherwise RangeUtil computes the merge info for the
     * commit relative to the source branch, subtracting already-merged ranges when keepOrder is
     * set.
     */
    @Nullable
    private MergeInfoSummary mergeInfoFor(@NotNull RevCommit commit) {
        if (!this.merge) {
            return null;
        } else {
            RangeUtil calculator = new RangeUtil(this.repo, this.repository, this.source, GitObjectId.fromObjectId(commit));
            calculator.setSubtractMerged(this.keepOrder);
            return calculator.getMergeInfo();
        }
    }

    private boolean targetDiffers() {
        return !this.target.equals(this.source) || this.replace;
    }

    @NotNull
    private PushState createBranch(@NotNull PushState state, @NotNull SvnProgressMonitor monitor) throws GitSvnException {
        monitor.checkCancelled();
        // The message is built while target and source still hold their old values, because
        // pushRevision swaps them.
        String message = this.commitMessageFor(state.revision);
        // Passing the zero ref as both trees sends no tree change, so this revision is the branch
        // creation alone.
        long revision = this.pushRevision(
            CommitId.zeroRef(),
            CommitId.zeroRef(),
            monitor,
            message,
            state.revision,
            (MergeInfoSummary)null
        );
        Diagnostics.requireTrue(revision != -1L, "Unable to create a the branch in separate commit");
        // base is set to head so that the following pushes compute their changes against the
        // copied commit. storedRevision holds the creation revision.
        PushState out = new PushState(
            state.commits,
            this.limit,
            state.head,
            state.head,
            state.revision,
            false,
            revision,
            state.rebaseState
        );
        // finishPush gets pushed=false, so selectResult never rebases right after the branch copy.
        if (this.getSync()) {
            out = this.finishPush(out, false);
        } else {
            this.repository.updateLastFetchedRevision(out.storedRevision);
            // After pushRevision, source already points at the new branch. The revision is
            // therefore recorded against the new branch's git ref, and only if that ref resolves
            // to a commit.
            Branch gitRef = this.source.getGitReference();
            GitObjectId commitId = this.repo.findCommitId(gitRef);
            if (commitId != null) {
                this.repo.getRepositoryView().recordRevision(this.repository.getUuid(), gitRef, revision, commitId);
            }
        }

        PushState result = out;
        if (result == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return result;
        }
    }

    /**
     * An explicit commit message wins over the generated one, even for a branch that is replaced.
     */
    @NotNull
    private String commitMessageFor(long revision) {
        String message;
        if (this.commitMessage != null) {
            message = this.commitMessage;
            if (message == null) {
                throw new IllegalStateException("@NotNull method must not return null");
            } else {
                return message;
            }
        } else {
            return this.defaultMessage(revision);
        }
    }

    /**
     * Example without a template: target path x, source path y and revision 41 give "Created
     * branch /x from /y:41", or "Created or replaced branch /x from /y:41" with replace. A
     * revision of -1 drops ":41", and a null source drops the from part. With a template, the same
     * pieces go in as named parameters.
     */
    @NotNull
    private String defaultMessage(long revision) {
        String template = MessageTemplates.getMessageTemplate();
        if (template != null) {
            Map params = new HashMap();
            params.put("action", "create");
            params.put("actiond", "created");
            params.put("Action", "Create");
            params.put("Actiond", "Created");
            params.put("target", "/" + this.target.getSvnPath());
            if (this.source != null) {
                params.put("source", "/" + this.source.getSvnPath());
                if (revision != -1L) {
                    params.put("sourceRevision", String.valueOf(revision));
                }
            }

            String expanded = TemplateExpander.expand(template, params);
            if (expanded == null) {
                throw new IllegalStateException("@NotNull method must not return null");
            } else {
                return expanded;
            }
        } else {
            StringBuilder builder = new StringBuilder();
            if (this.replace) {
                builder.append("Created or replaced");
            } else {
                builder.append("Created");
            }

            builder.append(" branch /");
            builder.append(this.target.getSvnPath());
            if (this.source != null) {
                builder.append(" from /").append(this.source.getSvnPath());
                if (revision != -1L) {
                    builder.append(':').append(revision);
                }
            }

            String message = builder.toString();
            if (message == null) {
                throw new IllegalStateException("@NotNull method must not return null");
            } else {
                return message;
            }
        }
    }

    /**
     * Fetches back what was just pushed, and records commits that other people added if a
     * collector is set. It then lets selectResult decide whether the pending commits must be
     * rebased.
     */
    @NotNull
    private PushState finishPush(@NotNull PushState state, boolean pushed) throws GitSvnException {
        PushState fetched = this.syncBeforePush(state);
        if (this.hasFetchedChanges()) {
            this.recordChanges(state, fetched);
        }

        return this.selectResult(state, fetched, pushed);
    }

    /**
     * A non-null collector is what switches on the recording of foreign commits.
     */
    private boolean hasFetchedChanges() {
        return this.getFetchedChanges() != null;
    }

    /**
     * Runs only when the fetch moved the branch to a commit different from the current head.
     */
    private void recordChanges(@NotNull PushState state, @NotNull PushState fetchedState) {
        RevCommit head = state.head;
        RevCommit fetchedHead = fetchedState.head;
        long storedRevision = fetchedState.storedRevision;
        if (fetchedHead != null) {
            if (head == null || !head.getId().equals(fetchedHead.getId())) {
                this.markFetched(head, fetchedHead, storedRevision);
            }
        }
    }

    /**
     * Walks back from the fetched head until it reaches the previous head, adding commits whose
     * SVN metadata names a revision other than the one just pushed. Example: head at r41, the push
     * made r43, and the fetch brought r42 and r43. r43 is skipped as our own, r42 is added, and
     * the walk stops at r41's commit. Commits without metadata are skipped.
     */
    private void markFetched(@Nullable RevCommit commit, @NotNull RevCommit stopCommit, long revision) {
        RevWalk walk = new RevWalk(this.repo.getRepository());

        try {
            CommitIterator iter = GitUtil.newCommitIterator(walk, stopCommit);

            while(iter.hasNext()) {
                RevCommit c = (RevCommit)iter.next();
                if (c != null && (commit == null || !commit.getId().equals(c.getId()))) {
                    SvnCommitMetadata metadata = this.repo.getRepositoryView().findMetadata(GitObjectId.fromNonNullId(c));
                    if (metadata == null || metadata.getRevision() == revision) {
                        continue;
                    }

                    this.addFetchedCommit(c);
                    continue;
                }

                return;
            }

        } finally {
            walk.dispose();
        }
    }

    /**
     * Silently does nothing when no collector is set.
     */
    private void addFetchedCommit(@NotNull RevCommit commit) {
        FetchedCommits fetched = this.getFetchedChanges();
        if (fetched != null) {
            fetched.add(commit);
        }

    }

    /**
     * When isChanged says the fetched head is not just the pushed commit and this step did send a
     * commit, the remaining commits are rebased onto the fetched head. The list is then rebuilt
     * from the branch and a fresh rebase state starts. Otherwise the fetched state is kept, with
     * the fetched commit as its head.
     */
    @NotNull
    private PushState selectResult(@NotNull PushState beforeState, PushState afterState, boolean adjustTarget) {
        PushState state;
        if (this.isChanged(beforeState, afterState) && adjustTarget) {
            CommitId headId = CommitId.fromNonNullId(afterState.head.getId());
            this.pushSequence(afterState.base, afterState.commits, (CommitQueue) afterState.rebaseState, headId, !afterState.hasRemoteChanges());
            List list = this.collectLog(this.repo, this.branch);
            state = new PushState(
                list,
                this.limit,
                afterState.head,
                afterState.head,
                afterState.revision,
                false,
                afterState.storedRevision,
                this.createListener()
            );
        } else {
            List commits = afterState.commits;
            state = new PushState(
                commits,
                this.limit,
                afterState.head,
                afterState.base,
                afterState.revision,
                false,
                afterState.storedRevision,
                afterState.rebaseState
            );
        }

        return state;
    }

    /**
     * Fetches the SVN branch up to the stored revision, then adopts the fetched branch tip as
     * head.
     */
    @NotNull
    private PushState syncBeforePush(@NotNull PushState state) throws GitSvnException {
        this.sendWithRevision(state.base, state.storedRevision);
        return this.adoptRemoteCommit(state);
    }

    @NotNull
    private PushState adoptRemoteCommit(@NotNull PushState state) throws GitSvnException {
        Branch gitRef = this.source.getGitReference();
        GitObjectId fetchedId = this.repo.resolveCommitId(gitRef);
        SvnCommitMetadata metadata = this.repo.getRepositoryView().findMetadata(fetchedId);
        // The fetched tip must carry SVN metadata, since its revision becomes the state's
        // revision.
        if (metadata == null) {
            throw new GitSvnException("Unexpected situation: the commit being fetched (" + fetchedId + ", branch: " + gitRef + ") is without metadata");
        } else {
            long revision = metadata.getRevision();
            RevCommit commit = this.repo.getCommit(fetchedId);
            GitObjectId baseId = GitObjectId.fromNonNullId(state.base);
            // In rebase mode, if the pushed base is neither the old head nor the fetched commit,
            // the fetched commit is recorded as the base's replacement and the base is marked
            // done. Later rewriting then maps the local commit onto the fetched one.
            if (!baseId.equals(GitObjectId.fromObjectId(state.head)) && !baseId.equals(fetchedId) && this.rebase) {
                state.rebaseState.putReplacement(baseId, fetchedId);
                state.rebaseState.markDone(baseId);
            }

            return new PushState(
                state.commits,
                this.limit,
                commit,
                state.base,
                revision,
                state.merged,
                state.storedRevision,
                state.rebaseState
            );
        }
    }

    /**
     * Runs an SvnFetcher over the remote URL with tags ignored and the configured identity
     * resolver, and no target ref.
     */
    private void sendWithRevision(@NotNull RevCommit revCommit, long revision) {
        SvnFetcher fetcher = new SvnFetcher(this.repo, this.repository.getUrl(), this.rebaser);
        fetcher.setRevision(-1L);
        // With a known revision, the fetch is limited to it and the fetcher's own rebasing is
        // turned off. For a merge commit in merge mode, it is also given the extra parents. With
        // -1, no limit is set.
        if (revision != -1L) {
            fetcher.setLimit(revision);
            if (this.merge && this.isMergeCommit(revCommit)) {
                fetcher.setPaths(this.extraParents(revCommit));
            }

            fetcher.setRebase(false);
        }

        fetcher.setIgnoreTags(true);
        fetcher.setIgnoreBranches(this.allowEmpty);
        fetcher.setSettingsFilter(this.commitOptions);
        fetcher.setTarget((Branch)null);
        fetcher.runChecked(SvnProgressMonitor.NONE);
    }

    /**
     * A commit counts as a merge when it has more than one parent.
     */
    private boolean isMergeCommit(@NotNull RevCommit commit) {
        return commit.getParentCount() > 1;
    }

    /**
     * Example: parents P0, P1 and P2 give [P1, P2]. It is only called for merge commits, so the
     * initial capacity is at least 1.
     */
    @NotNull
    private Collection extraParents(@NotNull RevCommit commit) {
        Collection collection = new ArrayList(commit.getParentCount() - 1);
        RevCommit[] parents = this.parentsOf(commit);

        for(int i = 1; i < parents.length; ++i) {
            collection.add(CommitId.fromObjectId(parents[i]));
        }

        if (collection == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return collection;
        }
    }

    /**
     * A null parent array becomes an empty one, so callers can always test its length.
     */
    @NotNull
    private RevCommit[] parentsOf(@NotNull RevCommit commit) {
        RevCommit[] parents = commit.getParents();
        RevCommit[] commits = parents == null ? new RevCommit[0] : parents;
        if (commits == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return commits;
        }
    }

    private long pushRevision(
        @Nullable CommitId commitId,
        @Nullable CommitId currentCommit,
        @NotNull SvnProgressMonitor monitor,
        @NotNull String message,
        long revision,
        @Nullable MergeInfoSummary mergeInfo
    ) {
        SvnCommitOperation operation = new SvnCommitOperation(this.repo, this.repository, commitId, currentCommit, this.source, revision);
        operation.setTarget(this.target);
        operation.setMessage(message);
        operation.setReuse(this.reuse);
        operation.setOverwrite(this.overwrite);
        operation.setConflict(this.conflict);
        operation.setReplace(this.replace);
        operation.setFresh(this.fresh);
        operation.setMergeInfo(mergeInfo);
        operation.setLogFilter(this.logFilter);
        operation.setLenient(this.lenient);
        // The base revision is passed on only when a branch is being created or replaced.
        if (this.replace || this.target != null) {
            operation.setRevision(revision);
        }

        operation.runChecked(monitor);
        // once the branch exists, later commits go to it
        if (this.target != null) {
            this.source = this.target;
            this.target = null;
            // Clearing conflict together with target keeps the rule that conflict implies a
            // target.
            this.conflict = false;
        }

        // -1 means no revision was created, and every caller branches on that value.
        return operation.getRevision();
    }

    /**
     * Rebuilds the pending list from the branch's current commit, collecting every element the
     * iterator yields.
     */
    @NotNull
    private List collectLog(@NotNull GitSvnRepository context, @NotNull Branch branch) {
        FetchSession session = context.getObjectHistory(context.resolveCommitId(branch));
        List list = new ArrayList();
        CommitIterator iter = session.commitIterator();

        while(iter.hasNext()) {
            list.add((RevCommit)iter.next());
        }

        if (list == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return list;
        }
    }

    /**
     * Seeds commitMap with identity entries. The key keeps the original id while the value can
     * later follow rewrites.
     */
    private void recordOriginalCommits(PushState activeState) {
        if (this.rebase) {
            Iterator iter = activeState.commits.iterator();

            while(iter.hasNext()) {
                RevCommit commit = (RevCommit)iter.next();
                this.commitMap.put(CommitId.fromObjectId(commit.copy()), CommitId.fromObjectId(commit.copy()));
            }
        }

    }

    /**
     * Searches by value, because after rewriting the pending commit's id differs from its key. A
     * match is required, so every pending commit must have been seeded by recordOriginalCommits
     * and kept current by updateCommitMap.
     */
    private void markRecordedCommit(@NotNull PushState activeState) {
        if (this.rebase) {
            boolean found = false;
            Iterator entries = this.commitMap.entrySet().iterator();

            while(entries.hasNext()) {
                Map.Entry entry = (Map.Entry)entries.next();
                if (((CommitId)entry.getValue()).equals(CommitId.fromNonNullId(activeState.commits.get(activeState.commits.size() - 1).copy()))) {
                    this.pushedIds.add((CommitId)entry.getKey());
                    found = true;
                    break;
                }
            }

            Diagnostics.requireTrue(found);
        }
    }

    /**
     * Same value search as markRecordedCommit. The matched value becomes the zero ref, so later
     * replacement lookups no longer map it.
     */
    private void markReplacedCommit(PushState activeState) {
        if (this.rebase) {
            boolean found = false;
            Iterator queue = this.commitMap.entrySet().iterator();

            while(queue.hasNext()) {
                Map.Entry entry = (Map.Entry)queue.next();
                if (((CommitId)entry.getValue()).equals(CommitId.fromNonNullId(activeState.commits.get(activeState.commits.size() - 1).copy()))) {
                    entry.setValue(CommitId.zeroRef());
                    found = true;
                    break;
                }
            }

            Diagnostics.requireTrue(found);
        }
    }

    /**
     * Moves each entry one replacement step; entries with no replacement keep their value.
     */
    private void updateCommitMap(CommitQueue queue) {
        if (this.rebase) {
            Iterator entries = this.commitMap.entrySet().iterator();

            while(entries.hasNext()) {
                Map.Entry entry = (Map.Entry)entries.next();
                CommitId newId = queue.getReplacement((CommitId)entry.getValue());
                if (newId != null) {
                    entry.setValue(newId);
                }
            }

        }
    }

    /**
     * Does nothing without a remote commit or when sending is disabled. Rebase mode rewrites
     * through the queue; otherwise a plain rebase onto the remote commit is run.
     */
    private void pushSequence(@NotNull RevCommit commit, List log, @NotNull CommitQueue queue, @Nullable CommitId remoteCommit, boolean merged) {
        if (remoteCommit != null) {
            if (this.sendEnabled) {
                if (this.rebase) {
                    this.rebaseOnto(remoteCommit, log, queue);
                } else {
                    this.sendCommit(commit, remoteCommit);
                }

            }
        }
    }

    @SneakyThrows
    private void rebaseOnto(@NotNull CommitId remoteCommit, List log, CommitQueue queue) {
        // The last list element is the next one pushOne would send. Its first parent, or the
        // commit itself if it is a root, is linked to the remote commit and marked done.
        if (log.size() != 0) {
            RevCommit commit = (RevCommit)log.get(log.size() - 1);
            if (commit.getParentCount() == 0) {
                CommitId commitId = CommitId.fromNonNullId(commit);
                queue.addRoot(commitId, remoteCommit);
                queue.markDone(commitId);
            } else {
                CommitId parentId = CommitId.fromObjectId(this.parentsOf(commit)[0]);
                queue.addLink(parentId, remoteCommit);
                queue.markDone(parentId);
            }
        }

        // Refs whose commit has no replacement yet are queued for rewriting, while those already
        // mapped are marked done.
        Iterator refs = this.repo.listRefs().iterator();

        while(refs.hasNext()) {
            Branch branch = (Branch)refs.next();
            GitObjectId refId = this.repo.resolveCommitId(branch);
            if (queue.getReplacement(refId) == null) {
                queue.pushTodo(refId);
            } else {
                queue.markDone(refId);
            }
        }

        HistoryRewriter rewriter = new HistoryRewriter(this.repo, queue, this.rebaser);
        rewriter.setRetainLock(true);
        rewriter.setRewriteStrategy(new TagAdjuster(this.repo, this.rebaser, this.excluded));
        rewriter.start(SvnProgressMonitor.NONE);
        // A conflict aborts before the commit map is updated, so the map still holds the ids from
        // before the rewrite.
        if (rewriter.getCommits().hasConflicts()) {
            throw new GitSvnException("The received commits conflict with local commits, resolve conflicts manually or abort");
        } else {
            this.updateCommitMap(queue);
            // With no pending commits there is nothing to rewrite, so the branch is moved straight
            // to the remote commit.
            if (log.size() == 0) {
                RefChangeOperation.changeRef(this.repo, this.branch, new CommitTarget(GitObjectId.fromNonNullId(ShaUtils.toObjectId(remoteCommit))), this.rebaser);
            }

        }
    }

    @SneakyThrows
    private void sendCommit(@Nullable RevCommit base, @NotNull CommitId remoteCommit) {
        CommitId baseId = base == null ? null : CommitId.fromObjectId(base);

        try {
            this.rebaser.start(this.repo);
            // != compares identity, so only the BranchName.HEAD constant itself counts as HEAD.
            // Any other branch's commit is applied as the target first.
            if (this.branch != BranchName.HEAD) {
                this.rebaser.applyTarget(this.repo, new CommitTarget(this.repo.resolveCommitId(this.branch)), true);
            }

            // If HEAD already is the remote commit, the return skips both the rebase and the final
            // ref update.
            if (this.repo.resolveCommitId(BranchName.HEAD).equals(GitObjectId.fromNonNullId(ShaUtils.toObjectId(remoteCommit)))) {
                return;
            }

            this.rebaser.rebaseOnto(this.repo, (CommitTarget)null, baseId == null ? null : GitObjectId.fromNonNullId(ShaUtils.toObjectId(baseId)), GitObjectId.fromNonNullId(ShaUtils.toObjectId(remoteCommit)));
        } catch (PushFailure e) {
            this.abortRebase();
            throw e;
        } catch (IOException e) {
            throw GitSvnException.wrap(e);
        }

        // The rebase ran on HEAD, so the named branch is moved to HEAD's resulting commit.
        if (this.branch != BranchName.HEAD) {
            RefChangeOperation.setRef(this.repo, this.branch, this.repo.resolveCommitId(BranchName.HEAD), false);
        }

    }

    /**
     * Logs instead of throwing, so a failed abort never hides the error that caused it.
     */
    private void abortRebase() {
        try {
            this.rebaser.abort(this.repo);
        } catch (IOException e) {
            Diagnostics.getLogger().warn("Unable to abort rebase", e);
        }

    }

    /**
     * A merged push, or a state with no remote changes, always counts as changed. Otherwise it
     * returns false when both heads are roots. It also returns false when both have one parent,
     * the new head's parent equals the previous head (or the previous base's sole parent when head
     * is null), base and head share a tree, and the next pending commit is not a merge.
     */
    private boolean isChanged(@NotNull PushState previousState, @NotNull PushState newState) {
        RevCommit[] commits = this.parentsOf(previousState.base);
        ObjectId id = this.pickCommitId(commits, previousState.head);
        if (newState.merged) {
            return true;
        } else if (!newState.hasRemoteChanges()) {
            return true;
        } else {
            RevCommit[] newCommits = this.parentsOf(newState.head);
            if (commits.length == 0 && newCommits.length == 0) {
                return false;
            } else if (commits.length == 1 && newCommits.length == 1 && newCommits[0].equals(id) && newState.base.getTree().equals(newState.head.getTree()) && (!newState.hasCommits() || !this.isMergeCommit(newState.pollLast()))) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Prefers the head itself and falls back to the single parent. With no head and zero or
     * several parents, the result is null.
     */
    @Nullable
    private ObjectId pickCommitId(@NotNull RevCommit[] parents, RevCommit head) {
        if (head != null) {
            return head;
        } else {
            return parents.length == 1 ? parents[0] : null;
        }
    }

    /**
     * Each call gives a fresh rebase state bound to the repository. collectCommits and
     * selectResult use it to start with an empty queue.
     */
    @NotNull
    private MemoryRebaseState createListener() {
        return new RepositoryRebaseState(this.repo);
    }

}
