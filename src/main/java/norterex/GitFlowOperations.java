/*
 * Implements the Git-Flow commands: feature start, finish and update from its base, hotfix start
 * and finish, release start and finish, support-branch start, and repository initialisation. Each
 * command runs through the FlowContext held in `operations`, and takes branch names and prefixes
 * from the BranchState held in `config`. Most commands follow the same order: validate inputs,
 * optionally fetch or fast-forward the base, call syncWithRemote with one RecentFetch shared
 * across the whole command, then merge, tag, push, and finally clean up in cleanupBranches.
 * Behaviour switches come from the Git config section "gitflow". When a feature finish hits merge
 * conflicts, it writes the base name to .gitflow/MERGE_BASE in the work tree, and the next finish
 * reads that file to resume.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.io.IoUtils;
import com.miratra.q.io.PathUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Basic subjects:
 *  - Versioning is managed with tags: For a release 1.0 we have tag 1.0.
 *  - Making a release is done by a release-branch and merged with master and develop
 *  - Developing is done with feature-branches: These branches are based on the develop-branch
 *  - Hotfixes are derived from master-branch and merged to master and develop
 */
class GitFlowOperations extends FlowOperation
{
    /**
     * Read on each release finish, not cached. When true, the release tag is created on the
     * release branch tip; otherwise it goes on master, or on the separate base branch in
     * finishSeparateRelease.
     */
    private static final BooleanProperty TAG_LAST_RELEASE_COMMIT =
      new @QPropDescB( key = "gitflow.tagLastReleaseCommitInsteadOfMaster",  def = false, needsRestart = false,
                   desc = "Set the option to `true` to make NorteRex tag the last release commit " +
                          "instead of the subsequent merge commit on master when finishing a Git-Flow " +
                          "release." ) TagLastReleaseCommitOption();
    /**
     * Read on each hotfix finish. When true, the hotfix tag is placed on the hotfix branch;
     * otherwise it is placed on the resolved master branch after the merge.
     */
    private static final BooleanProperty TAG_LAST_HOTFIX_COMMIT =
      new @QPropDescB( key = "gitflow.tagLastHotfixCommitInsteadOfMaster", def = false, needsRestart = false,
                   desc = "Set the option to `true` to make NorteRex tag the last hotfix commit instead " +
                          "of the subsequent merge commit on master when finishing a Git-Flow hotfix." ) TagLastHotfixCommitOption();
    /**
     * Only consulted by the two-argument constructor, which passes its value to the superclass.
     * Changing the option later does not affect an instance that already exists.
     */
    private static final BooleanProperty STOP_AFTER_FETCHING_DIVERGENCE =
      new @QPropDescB( key = "gitflow.stopAfterFetchingDivergence",    def = true, needsRestart = false,
                   desc = "Stop the current operation after fetching remote commits which are now " +
                          "resulting in a divergence between remote and local branch. Even though Git-Flow " +
                          "can handle such scenarios, it's usually easier to understand the overall " +
                          "operation result when performing the operation in two steps." ) StopAfterDivergenceOption();

    /**
     * The same BranchState handed to the superclass. It supplies develop, master and prefix names,
     * and execute re-initialises it.
     */
    private final BranchState config;
    /**
     * Gives access to the repository and runs the Git actions (branch, merge, rebase, tag, push,
     * commit) used by every command here.
     */
    private final FlowContext operations;

    /**
     * Takes the divergence-stop behaviour from the global option at construction time.
     */
    protected GitFlowOperations( @NotNull BranchState config, @NotNull FlowContext operations )
    {
        this( config, operations, STOP_AFTER_FETCHING_DIVERGENCE.getValue() );
    }

    /**
     * Keeps its own references to the objects also passed to the superclass, so that private
     * helpers can use them directly.
     */
    protected GitFlowOperations(
      @NotNull BranchState config, @NotNull FlowContext operations, boolean stopAfterFetchingDivergence )
    {
        super( config, operations, stopAfterFetchingDivergence );
        this.config = config;
        this.operations = operations;
    }

    /**
     * Starts a feature branch named feature prefix + branchName. It is based on baseName when one
     * is given, otherwise on the configured develop branch. The method switches to the new branch
     * and returns it.
     */
    @Override
    protected GitRef createBranch(
      @NotNull final String branchName, @Nullable GitRef baseName, @NotNull DivergenceResolver options,
      @NotNull OperationChangeListener changeListener, @NotNull CommandListener commandListener )
      throws OperationFailedException
    {
        // One RecentFetch per command, passed to every syncWithRemote call in it.
        final RecentFetch revisionCheck = newRevisionCheck();
        // read/check inputs
        final boolean fetchBeforeStart = isFlagEnabled( "feature.start.fetch" );
        // Fails unless the chosen base is a branch ref present in the ref set. This check runs
        // before any fetch.
        final GitRef baseBranch =
          requireBaseBranch( baseName != null ? baseName : GitRef.branch( config.getDevelopBranch() ) );

        // fetch if required
        if ( fetchBeforeStart )
        {
            // Fast-forwards the base from the configured remote, so the new feature starts from
            // the remote state.
            fastForwardBranch( baseBranch, config.getRemote(), commandListener );
        }

        // create feature branch
        final GitRef featureBranch = requireNewBranch( GitRef.branch( config.getFeaturePrefix() + branchName ) );

        // (eventually) refresh baseBranch from remote
        if ( isRemoteBranchPresent( baseBranch ) )
        {
            // Skipped when the base has no remote counterpart, so purely local bases are not
            // synced.
            syncWithRemote( baseBranch, false, options, revisionCheck, commandListener );
        }

        // remember the base branch
        writeBaseInfo( featureBranch, baseBranch, true );

        // create new feature branch
        operations.createBranch( featureBranch, baseBranch, false, commandListener );

        // switch to the new feature branch
        switchTo( featureBranch, true, changeListener, commandListener );

        // The returned ref carries the full prefixed name, not the short name the caller passed
        // in.
        return featureBranch;
    }

    /**
     * Finishes a feature: it merges, squashes or rebases the feature into its recorded base, then
     * pushes and removes branches according to the flags. If an earlier finish stopped on
     * conflicts, the MERGE_BASE marker lets this call resume instead of merging again.
     */
    @Override
    protected void applyChanges(
      @NotNull GitRef featureBranch, @Nullable String message, @NotNull BranchOptions finishMode,
      boolean keepLocal, boolean keepRemote, @NotNull DivergenceResolver options,
      @NotNull OperationChangeListener changeListener, @NotNull CommandListener commandListener )
      throws OperationFailedException
    {
        // Shared by both syncWithRemote calls below.
        final RecentFetch revisionCheck = newRevisionCheck();
        // read/check inputs
        boolean keepRemoteBranch = keepRemote;
        // The pre-merge rebase flag is ignored in REBASE mode, because that mode rebases the
        // feature itself later on. Honouring both would rebase twice.
        boolean rebaseFeatureBranch =
          finishMode != BranchOptions.REBASE && isFlagEnabled( "feature.finish.rebase" );
        // Each key reads gitflow.<key> through isFlagEnabled, with default false unless a default
        // is given.
        final boolean preserveMerges       = isFlagEnabled( "feature.finish.preserve-merges" );
        final boolean pushDevelop          = isFlagEnabled( "feature.finish.push" );
        // This value becomes the `keep` argument of cleanupBranches. When it is true, cleanup does
        // nothing. Example: keepLocal=false gives true here, so both the local and remote feature
        // branch survive.
        boolean pushFeatureBranch          = ! keepLocal;
        // This value becomes cleanup's keepRemote argument. Example: keepRemote=true with
        // gitflow.feature.finish.keepremote unset gives false, so the remote feature branch is
        // deleted.
        final boolean keepFeatureBranch    = ! keepRemote || isFlagEnabled( "feature.finish.keepremote" );
        final boolean keepLocalBranch      = isFlagEnabled( "feature.finish.keeplocal" );
        final boolean forceDelete          = isFlagEnabled( "feature.finish.force-delete" );
        final boolean squash               = finishMode == BranchOptions.SQUASH;
        final boolean appendSquashInfo     = isFlagEnabled( "feature.finish.squash-info" );
        // The only flag here that defaults to true when unset, so the merge uses the
        // no-fast-forward variant unless gitflow.feature.finish.no-ff=false.
        final boolean noFastForward        =
          isFlagEnabled( "feature.finish.no-ff", true );

        // Rejects any branch whose short name lacks the feature prefix, before anything else runs.
        checkOnFeatureBranch( featureBranch );

        // keep local branch if remote should be kept and
        // keeping local branch is requested
        if( keepFeatureBranch && keepLocalBranch )
        {
            // Forcing `keep` here makes cleanupBranches skip every deletion when both keep options
            // are active.
            pushFeatureBranch = true;
        }

        // Requires the feature to exist as a local branch.
        requireExistingBranch( featureBranch );

        // Resolved by the inherited requireBaseBranch, with develop passed as the fallback and
        // "feature" as the kind.
        final GitRef baseBranch = requireBaseBranch( featureBranch, GitRef.branch( config.getDevelopBranch() ), "feature" );
        // check for MERGE_BASE
        final String earlierMergeBase =
          StringHelpers.emptyToNull( readMergeBaseMarker( "MERGE_BASE" ) );
        // Kept in a local because the conflict checks and both HEAD reads use the same repository.
        final LocalGitRepository repository = operations.getRepository();
        // A marker exists only when a previous finish failed with conflicts, so this branch is the
        // resume path.
        if ( earlierMergeBase != null )
        {
            // Uses "index has changes" as the sign that conflicts are still unresolved. The marker
            // is kept, so the next attempt resumes again.
            final boolean conflictsStillPresent = isIndexInConflict( repository );
            if ( conflictsStillPresent )
            {
                // Nothing has been fetched, switched or merged yet at this point, so throwing
                // leaves the repository as it is.
                throw new FlowException(
                  "Merge conflicts are not yet resolved.",
                  conflictResolutionHint() );
            }
            // isAncestorBranch is true when the feature commit is reachable from the recorded
            // base. In that case the earlier merge was completed and committed, and only push and
            // cleanup remain.
            if ( isAncestorBranch( featureBranch, GitRef.branch( earlierMergeBase ) ) )
            {
                // The marker is removed before cleanup, so a failure in cleanup does not trigger a
                // second resume.
                deleteMergeBaseMarker( "MERGE_BASE" );
                finishFeatureMerge(
                  featureBranch, baseBranch,
                  pushDevelop, pushFeatureBranch, keepFeatureBranch, keepLocalBranch,
                  forceDelete, squash, changeListener, commandListener );
                return;
            }
            else
            {
                // The recorded base does not contain the feature, so the marker is stale. It is
                // dropped and the full finish below runs again.
                deleteMergeBaseMarker( "MERGE_BASE" );
            }
        }

        // Checked only after the resume path, because a resumed finish may legitimately follow a
        // conflict commit.
        requireCleanWorkingTree();

        // fetch featureBranch if present on remote
        if ( isRemoteBranchPresent( featureBranch ) )
        {
            // The remote is resolved from the feature branch itself, which may differ from the
            // base's remote.
            fastForwardBranch(
              featureBranch, resolveRemote( new GitRef[] { featureBranch } ), commandListener );
        }

        // fetch baseBranch if requested
        if ( keepRemoteBranch )
        {
            // Fetching the base is controlled by the caller's keepRemote argument.
            fastForwardBranch(
              baseBranch, resolveRemote( new GitRef[] { baseBranch } ), commandListener );
        }

        // update branches
        syncWithRemote( featureBranch, false, options, revisionCheck, commandListener );
        // Both branches are synced before any rebase or merge, so the operations work on
        // up-to-date refs.
        syncWithRemote( baseBranch, false, options, revisionCheck, commandListener );

        if ( rebaseFeatureBranch )
        {
            // Optional rebase of the feature onto the base, enabled by
            // gitflow.feature.finish.rebase and never used in REBASE mode.
            operations.rebase(
              featureBranch, null, baseBranch, preserveMerges,
              commandListener, ProgressDisplay.DEFAULT, ProgressMonitor.NONE );
        }

        // switch to baseBranch
        switchTo( baseBranch, false, changeListener, commandListener );

        // Every failure in this block, including a failed rebase or squash commit, is turned into
        // a FlowException with the conflict hint.
        try
        {
            // REBASE mode: the feature is rebased onto the base, the base ref is then set to the
            // rebased tip, and HEAD follows the base. The base ends up linear, with no merge
            // commit.
            if ( finishMode == BranchOptions.REBASE )
            {
                // rebase feature onto base
                operations.rebase(
                  featureBranch, null, baseBranch, preserveMerges,
                  commandListener, ProgressDisplay.DEFAULT, ProgressMonitor.NONE );
                // if rebase was successful we are now at the rebased ref of featureBranch
                final CommitId featureCid = repository.resolveHead();
                operations.resetTo( baseBranch, featureCid, null, commandListener );
                operations.resetTo( GitRef.HEAD, baseBranch, null, commandListener );
            }
            else
            {
                // HEAD is recorded before merging so that a no-op merge can be detected
                // afterwards.
                final CommitId preCommitCid = repository.resolveHead();
                // merge either with commit or in squash-mode
                if ( ! squash )
                {
                    // The two calls differ only in their third boolean argument, chosen by
                    // gitflow.feature.finish.no-ff.
                    if( noFastForward )
                    {
                        operations.mergeInto(
                          featureBranch, true, false, false, message, commandListener );
                    }
                    else
                    {
                        operations.mergeInto(
                          featureBranch, true, true, false, message, commandListener );
                    }
                }
                else
                {
                    // Squash mode passes no message to the merge. The message is built afterwards
                    // and used by the commit below.
                    operations.mergeInto(
                      featureBranch, false, true, true, null, commandListener );
                    if ( appendSquashInfo )
                    {
                        // Puts "Merged feature branch '<name>'" ahead of any squash message the
                        // merge left behind (see buildSquashMessage).
                        operations.getRepository().setSquashMessage(
                          buildSquashMessage( "Merged feature branch '" + featureBranch.getNameWithoutRemote() + "'" ) );
                    }
                    // A squash merge may leave changes uncommitted. The commit uses the caller's
                    // message, or the repository squash message, and fails if neither is
                    // available.
                    if ( ! operations.isCommitted() )
                    {
                        operations.commit(
                          resolveSquashMessage( message ), null, commandListener, ProgressDisplay.DEFAULT );
                    }
                }
                final CommitId postCommitCid = repository.resolveHead();
                // An unchanged HEAD means the base already contained the feature. This is reported
                // as info only, and cleanup still runs.
                if ( Objects.equals( preCommitCid, postCommitCid ) )
                {
                    commandListener.info(
                      "Feature is already merged, no commit has been created." );
                }
            }
        }
        catch ( OperationFailedException e )
        {
            // The original exception is only logged. The FlowException thrown below does not carry
            // it as a cause.
            LOG.error( e.getMessage(), e );
            // conflicts arose during merge-operation, remember the base in .gitflow/MERGE_BASE
            final boolean conflictsPresent = isIndexInConflict( repository );
            // The marker is written only if the index shows changes, so a failure without
            // conflicts does not create a resume state.
            if( conflictsPresent )
            {
                // Stores the base's short name with a trailing newline. readMergeBaseMarker trims
                // it again when reading.
                writeMergeBaseMarker( "MERGE_BASE", baseBranch.getNameWithoutRemote() + '\n' );
            }
            // Thrown even when no marker was written, so the caller always sees the conflict hint
            // on failure.
            throw new FlowException( "There were merge conflicts.", conflictResolutionHint() );
        }

        // refresh base branch
        operations.refresh( changeListener, commandListener );

        // no more diverged base
        writeBaseInfo( featureBranch, null, false );

        // clean up all the generated stuff
        finishFeatureMerge(
          featureBranch, baseBranch,
          pushDevelop, pushFeatureBranch, keepFeatureBranch, keepLocalBranch,
          forceDelete, squash, changeListener, commandListener );
    }

    /**
     * Updates a feature from its base. It either rebases the feature onto the base (optionally
     * with --onto from the recorded old base) or merges the base into the feature. The work can
     * run inside runStashed when a stash and a dialog parent are supplied.
     */
    @Override
    protected void finishMerge(
      @NotNull GitRef feature, boolean pushBaseBranch, boolean keepLocal, @NotNull DivergenceResolver options,
      FinishStrategy divergenceHandler, @Nullable StashHolder stash,
      @NotNull OperationChangeListener changeListener, @NotNull CommandListener commandListener, @Nullable DialogParent parent )
      throws OperationFailedException
    {
        final RecentFetch revisionCheck = newRevisionCheck();
        // Checked before switching, so a wrong branch is rejected without changing the checkout.
        checkOnFeatureBranch( feature );
        switchTo( feature, false, changeListener, commandListener );
        final GitRef base = requireBaseBranch( feature, GitRef.branch( config.getDevelopBranch() ), "feature" );
        // `first` holds the recorded base ref and `second` the recorded base commit. A recorded
        // base that differs from the resolved one aborts the update.
        PushDecision baseInfo = readBaseInfo( feature );
        if ( baseInfo != null && ! Objects.equals( baseInfo.first, base ) )
        {
            throw new OperationFailedException( "Inconsistent data" );
        }
        // The remote is resolved from the base and used for both fast-forwards.
        @Nullable NameSource remoteForCommands = resolveRemote( new GitRef[] { base } );
        if ( pushBaseBranch )
        {
            fastForwardBranch( feature, remoteForCommands, commandListener );
            fastForwardBranch( base, remoteForCommands, commandListener );
        }
        // Both are synced with `true` as the second argument, unlike the start and finish
        // commands, which pass false.
        syncWithRemote( base, true, options, revisionCheck, commandListener );
        syncWithRemote( feature, true, options, revisionCheck, commandListener );

        // detect if base was rewritten
        CommitId oldBase = baseInfo != null ? (CommitId)baseInfo.second : null;
        @Nullable final CommitId earlierBase;
        // The old base is used for rebase --onto only when all three checks pass. First, the
        // isAncestor check against the new base tip must fail, meaning the base was rewritten.
        // Second, the check against the feature must succeed. Third, the divergence handler must
        // accept. Because && short-circuits, the handler is only asked once both checks pass.
        if ( oldBase != null && keepLocal )
        {
            final LocalGitRepository repository2 = operations.getRepository();
            final CommitId newBase = repository2.resolveCommit( base );
            earlierBase =
              ! RevisionGraphWalker.isAncestor( new CommitIdView( newBase ), new CommitIdView( oldBase ), repository2, ProgressMonitor.NONE ) &&
              RevisionGraphWalker.isAncestor( feature, new CommitIdView( oldBase ), repository2, ProgressMonitor.NONE ) && // old base is part of feature
              divergenceHandler.handleDivergedBase( base )
                ? oldBase // condition for rebase --onto
                : null;
        }
        else
        {
            earlierBase = null; // condition for normal rebase, no parameter 'oldBase' passed!
        }

        // Perform integration of part from base on feature
        if ( stash != null && parent != null )
        {
            operations.runStashed(
              ( innerListener, stashState ) -> integrateBranch(
                feature, base,
                keepLocal, earlierBase, operations, changeListener, innerListener ),
              "Rebase", true, commandListener, ProgressDisplay.DEFAULT, stash, parent );
        }
        else
        {
            // No stash handling: uncommitted changes stay in place during the rebase or merge.
            integrateBranch(
              feature, base, keepLocal, earlierBase, operations, changeListener, commandListener );
        }
    }

    /**
     * Starts a hotfix branch named hotfix prefix + baseName, taken from master (or masterName),
     * and switches to it. The matching version tag must not exist yet.
     */
    @Override
    protected GitRef createBranchChecked(
      @NotNull String baseName, @Nullable GitRef masterName, boolean update,
      @NotNull DivergenceResolver options, @NotNull OperationChangeListener changeListener,
      @NotNull CommandListener commandListener )
      throws OperationFailedException
    {
        final RecentFetch revisionCheck = newRevisionCheck();
        // read inputs
        final GitRef master = requireBaseBranch( masterName != null ? masterName :
                                                      GitRef.branch( config.getMasterBranch() ) );
        // Reads gitflow.allowdirty. getDottedFlag splits at the first dot, so "gitflow" is the
        // section here rather than an added prefix.
        if ( ! getDottedFlag( "gitflow.allowdirty" ) )
        {
            requireCleanWorkingTree();
        }

        final @Nullable NameSource remoteForCommands = resolveRemote( new GitRef[] { master } );
        // The master is fast-forwarded only when the caller asks for an update. The later sync
        // still runs whenever a remote counterpart exists.
        if ( update )
        {
            fastForwardBranch( master, remoteForCommands, commandListener );
        }
        // Unless gitflow.multi-hotfix is true, any existing hotfix branch blocks starting another
        // one.
        final boolean multiHotfix = getDottedFlag( "gitflow.multi-hotfix" );
        if ( ! multiHotfix )
        {
            checkNoHotfixInProgress();
        }

        // create hotfix branch
        final GitRef hotfixBranch = requireNewBranch( GitRef.branch( config.getHotfixPrefix() + baseName ) );
        // check hotfix tag
        requireNewTag( GitRef.tag( config.getVersionTagPrefix() + baseName ) );

        // (eventually) refresh baseBranch from remote
        if ( isRemoteBranchPresent( master ) )
        {
            // Skipped for a master that has no remote counterpart.
            syncWithRemote( master, false, options, revisionCheck, commandListener );
        }

        // remember the base branch
        writeBaseInfo( hotfixBranch, master, false );
        // create hotfixBranch
        operations.createBranch( hotfixBranch, master, false, commandListener );

        // The hotfix becomes the checked-out branch.
        switchTo( hotfixBranch, true, changeListener, commandListener );

        return hotfixBranch;
    }

    /**
     * Finishes a hotfix. It merges or squashes into its resolved master, optionally tags,
     * optionally merges into develop, pushes when asked, and then removes the hotfix according to
     * the keep flags.
     */
    @Override
    protected void updateBranch(
      @NotNull GitRef branch, boolean keepRemote, boolean forceMaster, @Nullable GitRef tagName,
      boolean keepLocal, boolean keepFeatureBranch, boolean forceDelete, @Nullable String message,
      @NotNull DivergenceResolver options, @NotNull MergeOptions tagOverwritePolicy,
      @NotNull OperationChangeListener changeListener, @NotNull CommandListener commandListener )
      throws OperationFailedException
    {
        final RecentFetch revisionCheck = newRevisionCheck();
        // read/check inputs
        boolean keepLocalFromKeepRemote = ! keepLocal;
        // Becomes cleanup's keepRemote argument: true when keepFeatureBranch is false, or when
        // keepLocal is false and gitflow.hotfix.finish.keepremote is set.
        final boolean keepHotfixBranch = ! keepFeatureBranch ||
                                         ! keepLocal && isFlagEnabled( "hotfix.finish.keepremote" );
        // Becomes cleanup's keepLocal argument. It can only be true when keepLocal is false.
        final boolean keepHotfixBranchOnlyLocal = ! keepLocal && isFlagEnabled( "hotfix.finish.keepLocal" );
        final boolean forceHotfixBranchDelete = isFlagEnabled( "hotfix.finish.force-delete" );
        // The develop merge is controlled by forceDelete, and tag creation by forceMaster.
        final boolean skipDevelopMerge = ! forceDelete;
        final boolean skipCreateTag    = ! forceMaster;
        final boolean squashHotfix     = isFlagEnabled( "hotfix.finish.squash" );
        final boolean appendSquashInfo = isFlagEnabled( "hotfix.finish.squash-info" );
        // Signing options are not implemented here. Having either key set at all, even to false,
        // aborts the finish.
        checkFlagSupported( "hotfix.finish.sign" );
        checkFlagSupported( "hotfix.finish.signingkey" );

        // Rejects any branch whose short name lacks the hotfix prefix.
        checkOnHotfixBranch( branch );

        // adjust keepLocalFromKeepRemote
        if( keepHotfixBranch && keepHotfixBranchOnlyLocal )
        {
            // Forces `keep`, so cleanupBranches deletes nothing.
            keepLocalFromKeepRemote = true;
        }

        requireExistingBranch( branch );

        // check out if anyone has local modifications
        requireCleanWorkingTree();

        // Resolved from the recorded base, with master as the fallback. The remote used for every
        // fetch and push below comes from this branch.
        final GitRef masterBranch        = requireBaseBranch( branch, GitRef.branch( config.getMasterBranch() ), "hotfix" );
        final @Nullable NameSource remoteForCommands = resolveRemote( new GitRef[] { masterBranch } );
        // fetch hotfix-branch if remote present
        if ( isRemoteBranchPresent( branch ) )
        {
            fastForwardBranch( branch, remoteForCommands, commandListener );
        }

        final GitRef devBranch = GitRef.branch( config.getDevelopBranch() );
        // True when the resolved base is the configured master. Only then is develop fetched,
        // synced and merged below.
        final boolean noSeparateDevelop = GitRef.branch( config.getMasterBranch() ).equals( masterBranch );

        // Possibly fetch master-, dev-branch and tags
        if ( keepRemote )
        {
            fastForwardBranch( masterBranch, remoteForCommands, commandListener );
            if ( noSeparateDevelop )
            {
                fastForwardBranch( devBranch, remoteForCommands, commandListener );
            }
            pushAllRefs( remoteForCommands, commandListener );
        }

        // update hotfix-/master-branch
        syncWithRemote( branch, false, options, revisionCheck, commandListener );
        // Hotfix and master are both synced before the ancestry checks, so those checks see the
        // synced refs.
        syncWithRemote( masterBranch, false, options, revisionCheck, commandListener );

        if ( noSeparateDevelop )
        {
            syncWithRemote( devBranch, false, options, revisionCheck, commandListener );
        }

        // The hotfix commit is not yet reachable from master. compareBranches then rejects codes 0
        // (equal), 1 (behind) and 4 (no common ancestor), and lets 2 (ahead) and 3 (diverged)
        // proceed.
        if ( ! isAncestorBranch( branch,masterBranch ) )
        {
            switch ( compareBranches( branch, masterBranch ) )
            {
                case 0 :
                    throw new OperationFailedException(
                      "You need some commits in the hotfix branch '" + branch.getNameWithoutRemote() + "'" );
                case 1 :
                    throw new OperationFailedException(
                      "The hotfix branch '" + branch.getNameWithoutRemote() +
                      "' is not ahead of branch '" + masterBranch.getNameWithoutRemote() + "'" );
                case 4 :
                    throw new OperationFailedException(
                      "The hotfix branch '" + branch.getNameWithoutRemote() + "' has no common ancestor with " +
                      "branch '" + masterBranch.getNameWithoutRemote() + "'" );
                default :
                    break;
            }
        }

        // Merge hotfix-branch with master, if not done earlier
        if ( ! isAncestorBranch( branch,masterBranch ) )
        {
            switchTo( masterBranch, false, changeListener, commandListener );

            // Default: a merge carrying the caller's message. With gitflow.hotfix.finish.squash, a
            // squash merge is made and then committed via finishSquashMessageCheck.
            if ( ! squashHotfix )
            {
                operations.mergeInto(
                  branch, true, false, false, message, commandListener );
            }
            else
            {
                operations.mergeInto(
                  branch, false, true, true, null, commandListener );
                if ( appendSquashInfo )
                {
                    operations.getRepository().setSquashMessage(
                      buildSquashMessage( "Merged hotfix branch '" + branch.getNameWithoutRemote() + "'" ) );
                }
                finishSquashMessageCheck( commandListener );
            }
        }

        // tag commit
        if ( ! skipCreateTag )
        {
            // Without an explicit tag name, it is derived from the branch name. If none can be
            // derived, no tag is created and no tag is pushed.
            if ( tagName == null )
            {
                // try to figure out from branch name
                tagName = FlowOperation.getHotfixTag( branch, config );
            }
            // isTagBlocked is false when the tag does not exist. For an existing tag, the policy
            // decides, and a null answer throws GitException.
            if ( tagName != null && ! isTagBlocked( tagName, tagOverwritePolicy ) )
            {
                final boolean useHotfixBranchNameForTag = TAG_LAST_HOTFIX_COMMIT.getValue();
                final GitRef tagSource = useHotfixBranchNameForTag ? branch : masterBranch;
                // Despite its name, pushBranchTo only creates the tag locally, at the chosen
                // source and with the caller's message.
                pushBranchTo( tagName, tagSource, message, commandListener );
            }
        }

        // merge into develop
        if ( noSeparateDevelop && forceDelete )
        {
            final GitRef base = ! skipDevelopMerge ? masterBranch : branch;
            // Skipped when the chosen source commit is already reachable from develop.
            if ( ! isAncestorBranch( base, devBranch ) )
            {
                switchTo( devBranch, false, changeListener, commandListener );
                // Now merge tag or master (without hotfix changes) or hotfix to devel
                final GitRef wrtBranch =
                  ! skipDevelopMerge
                    ? ( ! skipCreateTag ? Assertions.notNull( tagName ) : masterBranch )
                    : branch;
                operations.mergeInto(
                  wrtBranch, true, false, false, null, commandListener );
            }
        }

        // Push master-, dev-branch and tags if necessary
        if ( keepFeatureBranch )
        {
            if ( noSeparateDevelop )
            {
                restoreBranch( devBranch, remoteForCommands, commandListener );
            }
            restoreBranch( masterBranch, remoteForCommands, commandListener );

            if ( ! skipCreateTag && tagName != null )
            {
                pushTagRef( tagName, remoteForCommands, commandListener );
            }
        }

        // Remove local/remote hotfix-branch
        cleanupBranches(
          branch, masterBranch, keepLocalFromKeepRemote, keepHotfixBranch,
          keepHotfixBranchOnlyLocal, forceHotfixBranchDelete, squashHotfix, changeListener, commandListener );
    }

    /**
     * Initialises Git-Flow. It creates the local develop branch and, unless master is disabled,
     * the local master branch when they are missing, each from a matching remote branch when one
     * is found and tracked.
     */
    @Override
    public void execute( @NotNull CommandListener commandListener )
      throws OperationFailedException
    {
        // Runs first, so the config names used below reflect the repository's settings.
        BranchState.initialize( config, operations.getRepository(), operations.getConfigPaths() );

        final RefDatabase refDatabase = getLocalBranches();
        // read the remote branch
        final RepositoryConfig gitRepository = RepositoryConfig.loadFromRepository(
          operations.getRepository(), operations.getConfigPaths() );
        // The origin remote is tried first. Other remotes are searched only when origin is missing
        // or lacks the pair.
        final ExcludedRef defaultRemote = gitRepository.getOriginRemote();
        final Set curCacheRefs = refDatabase.getRefs();
        // null if no remote development and master branch pair is found
        @Nullable ControlPair remoteBranches =
          defaultRemote != null ? findRemoteBranchPair( config, defaultRemote, curCacheRefs ) : null;
        if ( remoteBranches == null )
        {
            // Stops at the first remote that has both a develop and a master branch. A remote with
            // only one of them is not used for either.
            for ( Iterator iterator = gitRepository.getRemotes().iterator(); iterator.hasNext(); )
            {
                final ExcludedRef remote = (ExcludedRef)iterator.next();
                remoteBranches = findRemoteBranchPair( config, remote, curCacheRefs );
                if ( remoteBranches != null )
                {
                    break;
                }
            }
        }

        // The pair holds develop in `first` and master in `second`. Both are null when no remote
        // qualified.
        final GitRef remoteDevBranch =
          remoteBranches != null ? (GitRef)remoteBranches.first : null;
        final GitRef remoteMasterBranch =
          remoteBranches != null ? (GitRef)remoteBranches.second : null;

        // initialization of development branch
        final GitRef devBranch = GitRef.branch( config.getDevelopBranch() );
        // Existing local branches are left untouched. A missing develop is created from the remote
        // develop, or with a null start point when none was found.
        if ( ! curCacheRefs.contains( devBranch ) )
        {
            operations.createBranch(
              devBranch, remoteDevBranch, false, commandListener );
            if ( remoteDevBranch != null )
            {
                // Tracking is set only when a remote source was found.
                operations.track( devBranch, remoteDevBranch, commandListener );
            }
        }

        // initialization of master branch
        if ( ! config.isMasterDisabled() )
        {
            final GitRef masterBranch = GitRef.branch( config.getMasterBranch() );
            if ( masterBranch != null )
            {
                if ( ! curCacheRefs.contains( masterBranch ) )
                {
                    operations.createBranch(
                      masterBranch, remoteMasterBranch, false,
                      commandListener );

                    if ( remoteMasterBranch != null )
                    {
                        operations.track(
                          masterBranch, remoteMasterBranch, commandListener );
                    }
                }
            }
        }
    }

    /**
     * Starts a release branch named release prefix + baseName, taken from develop (or
     * developName), and switches to it. The matching version tag must not exist yet.
     */
    @Override
    protected GitRef createBranchWithTag(
      @NotNull String baseName, @Nullable GitRef developName, boolean update, @NotNull DivergenceResolver options,
      @NotNull OperationChangeListener changeListener, @NotNull CommandListener commandListener )
      throws OperationFailedException
    {
        final RecentFetch revisionCheck = newRevisionCheck();
        // read/check inputs
        final GitRef develop =
          requireBaseBranch( developName != null ? developName : GitRef.branch( config.getDevelopBranch() ) );
        // Unless gitflow.multi-release is true, any existing release branch blocks starting
        // another one.
        final boolean multiRelease = getDottedFlag( "gitflow.multi-release" );
        if ( ! multiRelease )
        {
            checkNoReleaseInProgress();
        }
        if ( ! getDottedFlag( "gitflow.allowdirty" ) )
        {
            requireCleanWorkingTree();
        }

        // create release branch
        final GitRef releaseBranch = requireNewBranch( GitRef.branch( config.getReleasePrefix() + baseName ) );
        // check release tag
        requireNewTag( GitRef.tag( config.getVersionTagPrefix() + baseName ) );

        // (eventually) refresh baseBranch from remote
        @Nullable NameSource remoteForCommands = resolveRemote( new GitRef[] { develop } );
        // The fast-forward is controlled by `update`. The sync below depends only on whether a
        // remote counterpart exists.
        if ( update )
        {
            fastForwardBranch( develop, remoteForCommands, commandListener );
        }
        if ( isRemoteBranchPresent( develop ) )
        {
            syncWithRemote( develop, false, options, revisionCheck, commandListener );
        }

        // remember the base branch
        writeBaseInfo( releaseBranch, develop, false );
        // create release branch
        operations.createBranch( releaseBranch, develop, false, commandListener );

        switchTo( releaseBranch, true, changeListener, commandListener );

        return releaseBranch;
    }

    /**
     * Finishes a release. It reads the finish flags and settles the push and keep flags, then
     * hands off to finishMasterRelease when the resolved base is the configured develop, or to
     * finishSeparateRelease for any other base.
     */
    @Override
    protected void updateBranchFrom(
      @NotNull GitRef branch, boolean keepRemote, boolean forceMaster, @Nullable GitRef tagNameIn,
      boolean keepLocal, boolean keepReleaseBranch, @Nullable String message, @NotNull DivergenceResolver options,
      @NotNull MergeOptions tagOverwritePolicy, @NotNull OperationChangeListener changeListener, @NotNull CommandListener commandListener )
      throws OperationFailedException
    {
        final RecentFetch revisionCheck = newRevisionCheck();
        // Becomes cleanupBranches' `keep` argument, so keepLocal=false keeps the release branch
        // everywhere.
        boolean keepLocalFromKeepRemote = ! keepLocal;
        final boolean fastForwardMaster = isFlagEnabled( "release.finish.ff-master" );
        final boolean keepReleaseBranchDistinctFromKeepRemote =
          ! keepReleaseBranch || ! keepLocal && isFlagEnabled( "release.finish.keepremote" );
        final boolean keepReleaseBranchOnlyLocal = ! keepLocal && isFlagEnabled( "release.finish.keepLocal" );
        final boolean forceReleaseBranchDelete = isFlagEnabled( "release.finish.force-delete" );
        final boolean skipBackMerge = isFlagEnabled( "release.finish.nobackmerge" );
        final boolean skipDevelopMerge = isFlagEnabled( "release.finish.nodevelopmerge" );
        // The tag is created only when forceMaster is true.
        final boolean skipCreateReleaseTag = ! forceMaster;
        boolean push = isFlagEnabled( "release.finish.push" );
        boolean pushProduction = isFlagEnabled( "release.finish.pushproduction" );
        boolean pushDevelop = isFlagEnabled( "release.finish.pushdevelop" );
        boolean pushTag = isFlagEnabled( "release.finish.pushtag" );
        final boolean squashRelease = isFlagEnabled( "release.finish.squash" );
        final boolean appendSquashInfo = isFlagEnabled( "release.finish.squash-info" );
        // Having any of these keys set aborts the finish before any fetch, merge or tag.
        checkFlagSupported( "release.finish.sign" );
        checkFlagSupported( "release.finish.signingkey" );
        checkFlagSupported( "release.finish.message" );
        checkFlagSupported( "release.finish.messagefile" );

        checkOnReleaseBranch( branch );

        // A tag name is always determined here, either given or derived from the release branch
        // name.
        final GitRef tagWithSigningKey = tagNameIn == null ? FlowOperation.getReleaseTag( branch, config ) : tagNameIn;

        // The resolved base decides the strategy below. The remote for all pushes is taken from
        // it.
        final GitRef development = requireBaseBranch( branch, GitRef.branch( config.getDevelopBranch() ), "release" );
        @Nullable NameSource remoteForCommands = resolveRemote( new GitRef[] { development } );

        // keep release branch if remote should be kept and
        // local branches are requested
        if( keepReleaseBranchDistinctFromKeepRemote && keepReleaseBranchOnlyLocal )
        {
            keepLocalFromKeepRemote = true;
        }

        if ( keepReleaseBranch )
        {
            // keepReleaseBranch turns on all three push targets, regardless of their flags.
            pushProduction = true;
            pushDevelop = true;
            pushTag = true;
        }
        // Any single push target enables pushing. Example: keepReleaseBranch=false with only
        // gitflow.release.finish.pushtag set gives push=true, and only the tag is pushed.
        if ( pushProduction || pushDevelop || pushTag )
        {
            push = true;
        }

        requireExistingBranch( branch );

        // check out if anyone has local modifications
        requireCleanWorkingTree();

        // fetch release-branch if remote present
        if ( isRemoteBranchPresent( branch ) )
        {
            fastForwardBranch( branch, remoteForCommands, commandListener );
        }

        // Equal to the configured develop means the standard flow with master. Any other base is
        // finished without touching master.
        if ( GitRef.branch( config.getDevelopBranch() ).equals( development ) )
        {
            finishMasterRelease(
              branch, keepRemote, skipCreateReleaseTag, tagWithSigningKey, message, options, tagOverwritePolicy,
              changeListener, commandListener,
              push, fastForwardMaster, squashRelease, appendSquashInfo, skipBackMerge, skipDevelopMerge,
              pushDevelop, pushProduction, pushTag,
              keepLocalFromKeepRemote, keepReleaseBranchDistinctFromKeepRemote, keepReleaseBranchOnlyLocal,
              forceReleaseBranchDelete, remoteForCommands, revisionCheck );
        }
        else
        {
            finishSeparateRelease(
              branch, development, keepRemote, skipCreateReleaseTag, tagWithSigningKey, message, options, tagOverwritePolicy,
              changeListener, commandListener,
              push, squashRelease, appendSquashInfo, pushDevelop, pushTag,
              keepLocalFromKeepRemote, keepReleaseBranchDistinctFromKeepRemote, keepReleaseBranchOnlyLocal,
              forceReleaseBranchDelete, remoteForCommands, revisionCheck );
        }
    }

    @Override
    protected GitRef createFromRef(
      @NotNull String baseName, @Nullable GitRevision startRevision, boolean update, @NotNull OperationChangeListener changeListener,
      @NotNull CommandListener commandListener )
      throws OperationFailedException
    {
        // read/check inputs
        if ( ! getDottedFlag( "gitflow.allowdirty" ) )
        {
            requireCleanWorkingTree();
        }

        final GitRef master = GitRef.branch( config.getMasterBranch() );
        GitRevision baseObject = startRevision != null ? startRevision : master;

        final @Nullable NameSource remoteForCommands = resolveRemote( new GitRef[] { master } );

        if ( update && baseObject instanceof GitRef )
        {
            final GitRef baseBranch = (GitRef)baseObject;
            if ( baseBranch.isBranch() )
            {
                fastForwardBranch( baseBranch, remoteForCommands, commandListener );
            }
        }
        if ( ! isAncestorRevision( baseObject, master ) )
        {
            throw new OperationFailedException(
              "Given base '" + baseObject.describe() + "' is not a valid commit on '" + master.getNameWithoutRemote() + "'." );
        }

        // create branch
        final String name = config.getSupportPrefix() + baseName;
        final GitRef branch = requireNewBranch( GitRef.branch( name ) );

        operations.createBranch(
          branch, baseObject, false, commandListener );

        switchTo( branch, true, changeListener, commandListener );

        return branch;
    }

    /**
     * Standard release finish: sync, check the tag, merge into master, tag, merge back into
     * develop, push, clean up. Master and develop come from the config, not from the recorded
     * base.
     */
    private void finishMasterRelease(
      @NotNull GitRef branch, boolean keepRemote, boolean skipCreateReleaseTag, @NotNull GitRef tagNameWithSigningKey,
      @Nullable String message, @NotNull DivergenceResolver options,
      @NotNull MergeOptions tagOverwritePolicy, @NotNull OperationChangeListener changeListener, @NotNull CommandListener commandListener,
      boolean push, boolean fastForwardMaster, boolean squashRelease, boolean appendSquashInfo,
      boolean skipBackMerge, boolean skipDevelopMerge, boolean pushDevelop, boolean pushProduction, boolean pushTag,
      boolean keepLocalFromKeepRemote, boolean keepReleaseBranchDistinctFromKeepRemote, boolean keepReleaseBranchOnlyLocal,
      boolean forceReleaseBranchDelete, @Nullable NameSource remoteForCommands, @NotNull RecentFetch revisionCheck )
      throws OperationFailedException
    {
        final GitRef master      = GitRef.branch( config.getMasterBranch() );
        final GitRef development = GitRef.branch( config.getDevelopBranch() );

        // keepRemote fast-forwards both long-lived branches before syncing.
        if ( keepRemote )
        {
            fastForwardBranch( master, remoteForCommands, commandListener );
            fastForwardBranch( development, remoteForCommands, commandListener );
        }

        if ( isRemoteBranchPresent( branch ) )
        {
            syncWithRemote( branch, false, options, revisionCheck, commandListener );
        }

        // sync for master-branch
        if ( isRemoteBranchPresent( master ) )
        {
            // Master alone is synced with gitflow.release.finish.ff-master as the second argument.
            syncWithRemote( master, fastForwardMaster, options, revisionCheck, commandListener );
        }

        // sync for develop-branch
        if ( isRemoteBranchPresent( development ) )
        {
            syncWithRemote( development, false, options, revisionCheck, commandListener );
        }

        // Tag in master
        if ( ! skipCreateReleaseTag )
        {
            if ( isTagBlocked( tagNameWithSigningKey, tagOverwritePolicy ) )
            {
                // Blocking is only allowed, when the tag already points to release branch !!
                if ( compareBranches( branch, tagNameWithSigningKey ) != 0 )
                {
                    throw new OperationFailedException( "Tag already exists and does not point to release branch '" +
                      branch.getNameWithoutRemote() + "'" );
                }
            }
        }

        // Merge master with releasebranch
        if ( ! isAncestorBranch( branch, master ) )
        {
            switchTo( master, false, changeListener, commandListener );
            // Perform merge either commit or squash
            if ( ! squashRelease )
            {
                operations.mergeInto(
                  branch, true, false, false, message, commandListener );
            }
            else
            {
                // The squash merge passes the caller's message here, unlike the hotfix and feature
                // squash, which pass null.
                operations.mergeInto(
                  branch, false, true, true, message, commandListener );
                if ( appendSquashInfo )
                {
                    operations.getRepository().setSquashMessage(
                      buildSquashMessage( "Merged release branch '" + branch.getNameWithoutRemote() + "'" ) );
                }
                finishSquashMessageCheck( commandListener );
            }
        }
        // only proceed if tag does not exist _OR_ isn't blocked by policy
        if ( ! skipCreateReleaseTag && ! isTagBlocked( tagNameWithSigningKey, tagOverwritePolicy ) )
        {
            final boolean tagLastReleaseCommit = TAG_LAST_RELEASE_COMMIT.getValue();
            final GitRef tagSource = tagLastReleaseCommit ? branch : master;
            pushBranchTo( tagNameWithSigningKey, tagSource, message, commandListener );
        }

        // Merge release with develop
        GitRef releaseMergeBranch = ! skipBackMerge ? master : branch;
        if ( ! skipDevelopMerge && ! isAncestorBranch( releaseMergeBranch, development ) )
        {
            switchTo( development, false, changeListener, commandListener );

            // Now merge tag or master (without release changes)
            // or release to development branch
            if ( ! skipBackMerge )
            {
                // Merges the tag when tagging is enabled, even if an existing tag was kept.
                // Otherwise master is merged.
                final GitRef wrtBranch = ! skipCreateReleaseTag ? tagNameWithSigningKey : master;
                operations.mergeInto(
                  wrtBranch, true, false, false, message, commandListener );
            }
            else
            {
                // The release branch is merged into develop using the same merge-or-squash rule as
                // for master.
                if ( ! squashRelease )
                {
                    operations.mergeInto(
                      branch, true, false, false, message, commandListener );
                }
                else
                {
                    operations.mergeInto(
                      branch, false, true, true, message, commandListener );
                    if ( appendSquashInfo )
                    {
                        operations.getRepository().setSquashMessage(
                          buildSquashMessage( "Merged release branch '" + branch.getNameWithoutRemote() + "'" ) );
                    }
                    finishSquashMessageCheck( commandListener );
                }
            }
        }
        // Pushes happen before cleanup, so branches are pushed before the release branch is
        // removed.
        if ( push )
        {
            if ( pushDevelop )
            {
                restoreBranch( development, remoteForCommands, commandListener );
            }
            if ( pushProduction )
            {
                restoreBranch( master, remoteForCommands, commandListener );
            }
            if ( ! skipCreateReleaseTag && pushTag )
            {
                pushTagRef( tagNameWithSigningKey, remoteForCommands, commandListener );
            }
        }

        // Master is the branch to switch to if the release branch is checked out when it is
        // deleted.
        cleanupBranches(
          branch, master,
          keepLocalFromKeepRemote, keepReleaseBranchDistinctFromKeepRemote, keepReleaseBranchOnlyLocal,
          forceReleaseBranchDelete, squashRelease, changeListener, commandListener );
    }

    /**
     * Release finish for a base other than the configured develop. The release is merged or
     * squashed into that base only, and the tag goes on the base (or on the release tip). Cleanup
     * runs before the optional push of the base and the tag.
     */
    private void finishSeparateRelease(
      @NotNull GitRef branch, @NotNull GitRef development, boolean keepRemote, boolean skipCreateReleaseTag,
      @NotNull GitRef tagNameWithSigningKey,
      @Nullable String message, @NotNull DivergenceResolver options, @NotNull MergeOptions tagOverwritePolicy,
      @NotNull OperationChangeListener changeListener, @NotNull CommandListener commandListener,
      boolean push, boolean squashRelease, boolean appendSquashInfo, boolean pushDevelop, boolean pushTag,
      boolean keepLocalFromKeepRemote, boolean keepReleaseBranchDistinctFromKeepRemote, boolean keepReleaseBranchOnlyLocal,
      boolean forceReleaseBranchDelete, @Nullable NameSource remoteForCommands, @NotNull RecentFetch revisionCheck )
      throws OperationFailedException
    {
        // Only the base is fetched. Master is never touched in this path.
        if ( keepRemote )
        {
            fastForwardBranch( development, remoteForCommands, commandListener );
        }

        if ( isRemoteBranchPresent( branch ) )
        {
            syncWithRemote( branch, false, options, revisionCheck, commandListener );
        }
        if ( isRemoteBranchPresent( development ) )
        {
            syncWithRemote( development, false, options, revisionCheck, commandListener );
        }

        // Tag in development
        if ( ! skipCreateReleaseTag )
        {
            // Same pre-check as the master flow: an existing tag kept by the policy must resolve
            // to the release branch's commit.
            if ( isTagBlocked( tagNameWithSigningKey, tagOverwritePolicy ) )
            {
                // Blocking is only allowed, when the tag already points to release branch !!
                if ( compareBranches( branch, tagNameWithSigningKey ) != 0 )
                {
                    throw new OperationFailedException( "Tag already exists and does not point to release branch '" +
                      branch.getNameWithoutRemote() + "'" );
                }
            }
        }

        // Merge develop with releasebranch
        if ( ! isAncestorBranch( branch, development ) )
        {
            switchTo( development, false, changeListener, commandListener );
            // Perform merge either commit or squash
            if ( ! squashRelease )
            {
                operations.mergeInto(
                  branch, true, false, false, message, commandListener );
            }
            else
            {
                operations.mergeInto(
                  branch, false, true, true, message, commandListener );
                if ( appendSquashInfo )
                {
                    operations.getRepository().setSquashMessage(
                      buildSquashMessage( "Merged release branch '" + branch.getNameWithoutRemote() + "'" ) );
                }
                finishSquashMessageCheck( commandListener );
            }
        }
        if ( ! skipCreateReleaseTag &&
             ! isTagBlocked( tagNameWithSigningKey, tagOverwritePolicy ) )
        {
            // The default tag source here is the base branch, not master.
            final boolean tagLastReleaseCommit = TAG_LAST_RELEASE_COMMIT.getValue();
            final GitRef tagSource = tagLastReleaseCommit ? branch : development;
            pushBranchTo( tagNameWithSigningKey, tagSource, message, commandListener );
        }

        // Cleanup runs before pushing here, the reverse of finishMasterRelease. pushProduction has
        // no effect in this path.
        cleanupBranches(
          branch, development,
          keepLocalFromKeepRemote, keepReleaseBranchDistinctFromKeepRemote, keepReleaseBranchOnlyLocal,
          forceReleaseBranchDelete, squashRelease, changeListener, commandListener );

        if ( push )
        {
            if ( pushDevelop )
            {
                restoreBranch( development, remoteForCommands, commandListener );
            }
            if ( ! skipCreateReleaseTag && pushTag )
            {
                pushTagRef( tagNameWithSigningKey, remoteForCommands, commandListener );
            }
        }
    }

    /**
     * Commits a pending squash merge with the repository's squash message. It throws if the merge
     * left nothing committed and no squash message exists.
     */
    private void finishSquashMessageCheck(
      @NotNull CommandListener commandListener )
      throws OperationFailedException
    {
        // commit with the squash message unless already committed
        if ( ! operations.isCommitted() )
        {
            operations.commit(
              resolveSquashMessage( null ), null, commandListener, ProgressDisplay.DEFAULT );
        }
    }

    /**
     * Returns the given ref unchanged, so calls can be chained. The assertion rejects non-branch
     * refs before the existence check.
     */
    private GitRef requireExistingBranch( @NotNull GitRef branch )
      throws OperationFailedException
    {
        Assertions.check( branch.isBranch() );
        if ( ! isLocalBranch( branch ) )
        {
            throw new OperationFailedException( "Branch '" + branch.getNameWithoutRemote() +
              "' does not exist and is required." );
        }
        else
        {
            return branch;
        }
    }

    /**
     * The counterpart of requireExistingBranch: it fails when the local branch already exists.
     */
    private GitRef requireNewBranch( @NotNull GitRef branch )
      throws OperationFailedException
    {
        Assertions.check( branch.isBranch() );
        if ( isLocalBranch( branch ) )
        {
            throw new OperationFailedException( "Branch '" + branch.getNameWithoutRemote() + "' already exists. Pick another name." );
        }
        else
        {
            return branch;
        }
    }

    /**
     * Requires a tag ref. It throws when isLocalBranch reports the ref as present.
     */
    private void requireNewTag(
      @NotNull GitRef tagName )
      throws OperationFailedException
    {
        Assertions.check( tagName.isTag() );
        if ( isLocalBranch( tagName ) )
        {
            throw new OperationFailedException( "Tag '" + tagName.getNameWithoutRemote() +
              "' already exists. Pick another name." );
        }
    }

    /**
     * The working tree is checked before the index, so only the first problem found is reported.
     */
    private void requireCleanWorkingTree()
      throws OperationFailedException
    {
        if ( ! operations.isWorkTreeClean() )
        {
            throw new DirtyStateException( "fatal: Working tree contains unstaged changes. Aborting." );
        }
        else if ( ! operations.isIndexClean() )
        {
            throw new DirtyStateException( "fatal: Index contains uncommited changes. Aborting." );
        }
    }

    /**
     * One-argument form used by the start commands. The ref must be a branch and must appear in
     * the ref set from getLocalBranches.
     */
    private @NotNull GitRef requireBaseBranch( @NotNull GitRef baseName )
      throws OperationFailedException
    {
        // if present then should be branch
        if (
          ! baseName.isBranch() ||
          ! getLocalBranches().getRefs().contains( baseName ) )
        {
            throw new OperationFailedException( "Base '" + baseName.getNameWithoutRemote() +
              "' needs to be a branch. It does not exist and is required." );
        }

        return baseName;
    }

    /**
     * Only the first name from the set is shown in the message, so which hotfix is named depends
     * on the set's iteration order.
     */
    private void checkNoHotfixInProgress()
      throws OperationFailedException
    {
        final Set hotfixes =
          getHotfixNames( false );
        if ( hotfixes.size() > 0 )
        {
            final String hotfix = (String)CollectionUtils.toList(
              hotfixes ).get( 0 );
            throw new OperationFailedException( "There is an existing hotfix branch '" +
              hotfix + "'. Finish that one first.", "To work " +
              "with multiple hotfixes at the same time, configure " +
              "Git config option 'gitflow.multi-hotfix=true'." );
        }
    }

    /**
     * Mirrors checkNoHotfixInProgress for release branches, with the gitflow.multi-release hint.
     */
    private void checkNoReleaseInProgress()
      throws OperationFailedException
    {
        final Set releases =
          getReleaseNames( false );
        if ( releases.size() > 0 )
        {
            final String release = (String)CollectionUtils.toList( releases ).get( 0 );

            // only allow multiple releases, if requested
            throw new OperationFailedException( "There is an existing release branch '" +
              release + "'. Finish that one first.",
              "To work " +
                "with multiple hotfixes at the same time, configure " +
                "Git config option 'gitflow.multi-release=true'." );
        }
    }

    /**
     * Looks for the remote ref in the same ref set used for local branches. The tracked
     * counterpart is preferred, and toRemoteRef is used when there is none.
     */
    private boolean isRemoteBranchPresent( @NotNull GitRef branch )
    {
        Assertions.check( branch.isBranch() );
        final Set branchesPresentInRemote = getLocalBranches().getRefs();
        // first try to find remote counterpart in case branch is local
        GitRef remoteBasename = findRemoteCounterpart( branch );
        if( remoteBasename == null )
        {
            remoteBasename = toRemoteRef( branch );
        }
        return branchesPresentInRemote.contains( remoteBasename );
    }

    /**
     * Returns false when the tag does not exist. For an existing tag it returns the inverse of the
     * policy's decision. A null decision throws GitException, which aborts the calling command.
     */
    private boolean isTagBlocked(
      @NotNull GitRef tagName, @NotNull MergeOptions tagOverwritePolicy )
      throws GitException
    {
        Assertions.check( tagName.isTag() );
        if ( ! getLocalBranches().getRefs()
          .contains( tagName ) )
        {
            return false;
        }
        else
        {
            final Boolean allowed = tagOverwritePolicy.shallOverwriteTag( tagName );
            if( allowed == null )
            {
                throw new GitException();
            }
            else
            {
                return ! allowed;
            }
        }
    }

    /**
     * Deletes a branch on its remote by pushing an empty source to it. A branch missing from the
     * ref set is only reported through commandListener.info, without failing.
     */
    private void deleteRemoteBranch(
      @NotNull GitRef remoteBranch, @NotNull CommandListener commandListener )
      throws OperationFailedException
    {
        final GitRemoteName remote = remoteBranch.getRemoteOrThrow();
        if ( getLocalBranches().getRefs().contains( remoteBranch ) )
        {
            // pushing an empty source deletes the branch on the remote
            pushRefs( remote, Collections.singletonList(
                        FetchRefSpec.create( "", GitRef.branch( remoteBranch.getBranchName() ).getName(), false ) ),
                      false, commandListener );
        }
        else
        {
            commandListener.info( "Trying to delete the remote branch '" + remoteBranch.getNameWithoutRemote() +
                                  "', but it does not exists in '" + remote.getName() + "'" );
        }
    }

    /**
     * True when the ref is in the ref set. Used in cleanup to decide whether the recorded base
     * info can be cleared.
     */
    private boolean isLocalBranchPresent(
      @NotNull GitRef developBranch )
    {
        Assertions.check( developBranch.isBranch() );
        final Set curCacheRefs = getLocalBranches().getRefs();
        return curCacheRefs.contains( developBranch );
    }

    /**
     * Shorthand with default false.
     */
    private boolean isFlagEnabled( @NotNull String flag )
    {
        return isFlagEnabled( flag, false );
    }

    /**
     * Splits the key at its last dot under the "gitflow" section. Example: "feature.finish.no-ff"
     * has its last dot at index 14, giving subsection "feature.finish" and key "no-ff", i.e.
     * gitflow.feature.finish.no-ff. A key without a dot uses a null subsection.
     */
    private boolean isFlagEnabled( @NotNull String flag, boolean defaultVal )
    {
        final ConfigAccessor config = operations.getRepository().getConfig();
        final int dotIndex = flag.lastIndexOf( "." );
        return config.getBoolean(
          "gitflow", dotIndex >= 0 ? flag.substring( 0, dotIndex ) : null,
          dotIndex >= 0 ? flag.substring( dotIndex + 1 ) : flag,
          defaultVal );
    }

    /**
     * Unlike isFlagEnabled, this splits at the first dot and adds no "gitflow" section. For
     * example, "gitflow.allowdirty" gives section "gitflow" and key "allowdirty". The assertion
     * requires at least one character before the dot. The default is false.
     */
    private boolean getDottedFlag( @NotNull String flag )
    {
        final ConfigAccessor config =  operations.getRepository().getConfig();
        final int dotIndex = flag.indexOf( "." );
        Assertions.check( dotIndex >= 1 );
        return config.getBoolean(
          flag.substring( 0, dotIndex ), flag.substring( dotIndex + 1 ), false );
    }

    /**
     * Uses the same key mapping as isFlagEnabled, but any non-null string value counts as set, so
     * even "false" triggers the exception.
     */
    private void checkFlagSupported( @NotNull String flag )
      throws OperationFailedException
    {
        final ConfigAccessor config =  operations.getRepository().getConfig();
        final int dotIndex = flag.lastIndexOf( "." );
        if ( config.getStringValue(
          "gitflow", dotIndex >= 0 ? flag.substring( 0, dotIndex ) : null,
                                    dotIndex >= 0 ? flag.substring( dotIndex + 1 ) : flag ) != null )
        {
            throw new OperationFailedException( "Flag '" + flag + "' is not supported by the builtin Git-Flow-Operations." );
        }
    }

    /**
     * Puts the given line ahead of the repository's existing squash message. If the existing
     * message starts with the standard header, the line goes after the header. Example: the header
     * followed by "commit abc…" becomes header + "Merged feature branch 'x'" + blank line +
     * "commit abc…". With no existing message, the line alone is returned.
     */
    private String buildSquashMessage( @NotNull String message )
    {
        final String existingSquashMessage = operations.getRepository().getSquashMessage();
        if ( existingSquashMessage == null )
        {
            return message;
        }
        else if ( existingSquashMessage.startsWith( "Squashed commit of the following:\n\n" ) )
        {
            return
              "Squashed commit of the following:\n\n" +
                message + "\n\n" +
                existingSquashMessage.substring(
                  "Squashed commit of the following:\n\n".length() );
        }
        else
        {
            return message + "\n\n" + existingSquashMessage;
        }
    }

    /**
     * Returns the caller's message when one is given, otherwise the repository squash message. If
     * neither exists, it throws.
     */
    @NotNull
    private String resolveSquashMessage( @Nullable String mergeMessage )
      throws OperationFailedException
    {
        if ( mergeMessage == null )
        {
            @Nullable final String sharedSquashMessage =
              operations.getRepository().getSquashMessage();
            if ( sharedSquashMessage != null )
            {
                return sharedSquashMessage;
            }
            else
            {
                throw new OperationFailedException(
                  "No squash message is configured" );
            }
        }
        else
        {
            return mergeMessage;
        }
    }

    /**
     * True when the commit of the first argument is reachable from the commit of the second, i.e.
     * the second branch already contains the first.
     */
    private boolean isAncestorBranch( GitRef descendant, GitRef ancestor )
      throws GitException
    {
        final LocalGitRepository repository2 = operations.getRepository();
        return isCommitAncestor(
          repository2.resolveCommit( descendant ),
          repository2.resolveCommit( ancestor ), repository2 );
    }

    /**
     * Same reachability test, but the first argument may be any revision.
     */
    private boolean isAncestorRevision(
      GitRevision descendant, GitRef ancestor )
      throws GitException
    {
        final LocalGitRepository repository2 = operations.getRepository();
        return isCommitAncestor(
          repository2.resolveCommit( descendant ),
          repository2.resolveCommit( ancestor ), repository2 );
    }

    /**
     * Compares two branches.
     *
     * @return 0 if both are equal, 1 if branch1 is behind, 2 if branch1 is ahead,
     *         3 if they diverge, 4 if they have no common ancestor.
     */
    private int compareBranches( @NotNull GitRef branch1, @NotNull GitRef branch2 )
      throws GitException
    {
        // Equal commits give 0 before any graph walk. Example: a hotfix two commits past master
        // makes the master commit reachable from the hotfix, giving 2. Unrelated histories with no
        // merge base give 4.
        final LocalGitRepository repository2 = operations.getRepository();
        final CommitId b1Commit =
          repository2.resolveCommit( branch1 );
        final CommitId b2Commit =
          repository2.resolveCommit( branch2 );
        int returnValue;

        // Params are equal
        if ( Objects.equals( b1Commit, b2Commit ) )
        {
            returnValue = 0;
        }
        else if ( isCommitAncestor( b1Commit, b2Commit, repository2 ) )
        {
            // commit1 is an ancestor of commit2, i.e. we are behind
            returnValue = 1;
        }
        else if ( isCommitAncestor( b2Commit, b1Commit, repository2 ) )
        {
            // vice versa
            returnValue = 2;
        }
        else
        {
            final CommitId mergeBase = findMergeBaseCommit( b1Commit, b2Commit, repository2 );
            if ( mergeBase != null )
            {
                returnValue = 3;
            }
            else
            {
                returnValue = 4;
            }
        }

        return returnValue;
    }

    /**
     * Does nothing without a remote. Otherwise it hands the whole remote to operations.push.
     */
    private void pushAllRefs(
      @Nullable NameSource remoteForCommands, @NotNull CommandListener commandListener )
      throws OperationFailedException
    {
        if ( remoteForCommands == null )
        {
            return;
        }

        operations.push(
          remoteForCommands, commandListener, ProgressDisplay.DEFAULT );
    }

    /**
     * Does nothing without a remote. It pushes to the tracked counterpart when that lies on the
     * same remote, otherwise to a branch of the same short name on the given remote.
     */
    private void restoreBranch(@NotNull GitRef branch, @Nullable NameSource remoteForCommands,
                               @NotNull CommandListener commandListener ) throws OperationFailedException {
        // means: don't push anything
        if ( remoteForCommands == null ) {
            return;
        }

        final GitRef remoteBranch = findRemoteCounterpart(branch);

        if ( remoteBranch != null &&
                GitRemoteName.sameName(
                        remoteBranch.getRemoteOrThrow(), remoteForCommands ) ) {
            final GitRemoteName remoteToUse = remoteBranch.getRemoteOrThrow();
            List refSpecs =
                    buildPushRefspecs( branch, remoteBranch );
            pushRefs(
                    remoteToUse, refSpecs, false, commandListener );
        } else {
            GitRef predefFetchRef = GitRef.remote(
                    remoteForCommands.getName(), branch.getNameWithoutRemote() );
            List refSpecs =
                    buildPushRefspecs( branch, predefFetchRef );
            pushRefs(
                    remoteForCommands, refSpecs, false, commandListener );
        }
    }

    /**
     * Push just the tag 'tag' to remote
     *
     * @param remoteForCommands the remote for push to use
     */
    private void pushTagRef(
      @NotNull GitRef tag,
      @Nullable NameSource remoteForCommands, @NotNull CommandListener commandListener )
      throws OperationFailedException
    {
        if ( remoteForCommands == null )
        {
            return;
        }

        List tags =
          Collections.singletonList( FetchRefSpec.create( tag.getName(), tag.getName(), false ) );
        pushRefs( remoteForCommands, tags, false, commandListener );
    }

    /**
     * create a tag at the given start point
     *
     * @param tag to be created
     * @param message as tag message
     */
    private void pushBranchTo(
      @Nullable GitRef tag, @NotNull GitRevision startPoint, @Nullable String message,
      @NotNull CommandListener commandListener)
      throws OperationFailedException
    {
        if ( tag == null )
        {
            return;
        }
        operations.createTag(
          tag.getBranchName(), startPoint, true, message, commandListener );
    }

    /**
     * pushRefSpecs returns true on failure, which is turned into an OperationFailedException. That
     * also stops any steps that would follow the push.
     */
    private void pushRefs(
      NameSource remoteName, List refs, boolean force, CommandListener commandListener )
      throws OperationFailedException
    {
        final boolean pushFailed =
          operations.pushRefSpecs(
            remoteName, refs, force, commandListener, ProgressDisplay.DEFAULT );
        if ( pushFailed )
            throw new OperationFailedException( "Pushing to " + remoteName + " has failed." );
    }

    /**
     * The check is a prefix test on the short name, so any branch under the hotfix prefix passes.
     */
    private void checkOnHotfixBranch( GitRef branch )
      throws FlowException
    {
        if( ! branch.getNameWithoutRemote().startsWith( config.getHotfixPrefix() ) )
            throw new FlowException(
              "Branch '" + branch.getNameWithoutRemote() + "' is no hotfix-branch.",
              "You have to be on a hotfix-branch to finish a hotfix." );
    }

    private void checkOnReleaseBranch( GitRef branch )
      throws FlowException
    {
        if( ! branch.getNameWithoutRemote().startsWith( config.getReleasePrefix() ) )
            throw new FlowException(
              "Branch '" + branch.getNameWithoutRemote() + "' is no release-branch.",
              "You have to be on a release-branch to finish a release." );
    }

    /**
     * With keepLocalFromKeepRemote, it rebases the feature onto the base (with --onto when oldBase
     * is set) and refreshes the base record. The record is rewritten only if the rebase completed
     * and the recorded base and commit are unchanged or unknown. Otherwise it merges the base into
     * the checked-out feature.
     */
    private void integrateBranch(
      @NotNull GitRef feature, @NotNull GitRef base, boolean keepLocalFromKeepRemote, @Nullable CommitId oldBase,
      @NotNull FlowContext operations, @NotNull OperationChangeListener changeListener, @NotNull CommandListener commandListener )
      throws OperationFailedException
    {
        // Perform integration of part from base on feature
        if ( keepLocalFromKeepRemote )
        {
            operations.rebase(
              feature, oldBase, base, false, commandListener,
              ProgressDisplay.DEFAULT, ProgressMonitor.NONE );
            // check if still diverged
            final PushDecision postMergeBaseInfo = readBaseInfo( feature );
            final GitRef postMergeBase          = (postMergeBaseInfo != null)  ? (GitRef)postMergeBaseInfo.first : null;
            final CommitId postOldBase            = (postMergeBaseInfo != null) ? (CommitId)postMergeBaseInfo.second : null;
            // A rebase stopped on conflicts leaves the repository rebasing, in which case the base
            // record is left as it was.
            final boolean rebaseDone              = ! operations.getRepository().isRebasing();
            if ( rebaseDone )
            {
                if ( postMergeBase == null || Objects.equals( base, postMergeBase ) )
                {
                    if ( postOldBase == null || oldBase == null || Objects.equals( oldBase, postOldBase ) )
                    {
                        // we still point to the same base
                        writeBaseInfo( feature, base, true );
                    }
                }
            }
            // try to get the remote branch for feature
            final GitRef remoteFeature =
              findRemoteCounterpart( feature );
            // Compares the local and remote feature commits after the rebase, so that
            // markRewritten can note a rewritten history. This is skipped when the feature has no
            // remote counterpart.
            if ( remoteFeature != null )
            {
                // compare remote branch and local
                final CommitId curLocal =
                  operations.getRepository().resolveCommit( feature );
                final CommitId curRemote =
                  operations.getRepository().resolveCommit( remoteFeature );
                markRewritten( feature, curLocal, curRemote );
            }
        }
        else
        {
            switchTo( feature, false, changeListener, commandListener );
            operations.mergeInto(
              base, true, true, false, null, commandListener );
        }
    }

    /**
     * Shared end of feature finish and resume. The mapping is: push → push the target, keep → skip
     * all cleanup, keepRemote → keep the remote branch, keepLocal → keep the local branch.
     */
    private void finishFeatureMerge(
      GitRef branch, GitRef target, boolean push, boolean keep, boolean keepRemote,
      boolean keepLocal, boolean forceDelete, boolean squash,
      @NotNull OperationChangeListener changeListener, @NotNull CommandListener commandListener )
      throws OperationFailedException
    {
        // check for changes
        requireCleanWorkingTree();

        // push target branch
        if ( push )
        {
            restoreBranch(
              target, resolveRemote( new GitRef[] { target } ), commandListener );
        }

        // Get the current branch
        final GitRef oldName = operations.getRepository().getCurrentBranch();

        // Target is checked out unless the finished branch itself is the current one. In that case
        // cleanupBranches switches away before deleting it.
        if ( oldName == null || ! oldName.equals( branch ) )
        {
            // Switch to target
            operations.checkoutBranch(
              target, null, false, true, changeListener, commandListener,
              ProgressDisplay.DEFAULT );
        }

        // Delete branch?
        cleanupBranches(
          branch, target, keep, keepRemote, keepLocal, forceDelete, squash, changeListener, commandListener );
    }

    /**
     * Does nothing when `keep` is true. Otherwise it deletes the remote branch found by
     * findBaseBranch, deletes the local branch after switching away from it, and clears the base
     * info once neither ref remains.
     */
    private void cleanupBranches(
      GitRef temporaryBranch, GitRef nextBranch, boolean keep, boolean keepRemote,
      boolean keepLocal, boolean forceDelete, boolean squashed,
      @NotNull OperationChangeListener changeListener, @NotNull CommandListener commandListener )
      throws OperationFailedException
    {
        if ( ! keep )
        {
            if ( ! keepRemote )
            {
                // possible remaining remote branch
                final GitRef remoteBranch = findBaseBranch( temporaryBranch );
                // Remote deletion depends on findBaseBranch finding a ref. Without one, nothing is
                // deleted remotely.
                if ( remoteBranch != null )
                {
                    deleteRemoteBranch( remoteBranch, commandListener );
                }
            }

            if ( ! keepLocal )
            {
                // Switch away if the current branch is the one to delete
                if ( temporaryBranch.equals( operations.getRepository().getCurrentBranch() ) )
                {
                    switchTo( nextBranch, false, changeListener, commandListener );
                }

                // Every branch here calls the same removeBranch. forceDelete and squashed do not
                // change the result.
                if ( forceDelete )
                {
                    operations.removeBranch( temporaryBranch, commandListener );
                }
                else
                {
                    // Delete local branch
                    if ( ! squashed )
                    {
                        operations.removeBranch( temporaryBranch, commandListener );
                    }
                    else
                    {
                        operations.removeBranch( temporaryBranch, commandListener );
                    }
                }
            }

            // The base info is cleared only once no local or remote ref of the branch remains, so
            // a kept branch keeps its record.
            if ( ! isRemoteBranchPresent( temporaryBranch ) &&
                 ! isLocalBranchPresent( temporaryBranch ) )
            {
                clearBaseInfo( temporaryBranch );
            }
        }
    }

    /**
     * Same prefix test as for hotfixes, using the feature prefix.
     */
    private void checkOnFeatureBranch( GitRef branch )
      throws FlowException
    {
        if( ! branch.getNameWithoutRemote().startsWith( config.getFeaturePrefix() ) )
            throw new FlowException(
              "Branch '" + branch.getNameWithoutRemote() + "' is no feature-branch.",
              "You have to be on a feature-branch to finish a feature." );
    }

    /**
     * Reads <worktree>/.gitflow/<fileName> as UTF-8, trimmed. Returns null when the directory or
     * file is missing. I/O errors are wrapped in OperationFailedException.
     */
    @Nullable
    private String readMergeBaseMarker( @NotNull String fileName )
      throws OperationFailedException
    {
        try
        {
            final Path gitflowWorkPath =
              operations.getRepository().getWorkTreeDir().
                resolve( ".gitflow" );
            if ( ! Files.isDirectory( gitflowWorkPath ) )
            {
                return null;
            }
            final Path requiredMergeBaseFileExists = gitflowWorkPath.resolve( fileName );
            if ( ! Files.isRegularFile( requiredMergeBaseFileExists ) )
            {
                return null;
            }

            try ( InputStream inputStream =
                    Files.newInputStream( requiredMergeBaseFileExists ) )
            {
                byte[] bytes = IoUtils.readFully( inputStream );
                return new String(
                  bytes, StandardCharsets.UTF_8 ).trim();
            }
        }
        catch ( IOException e )
        {
            throw new OperationFailedException( e );
        }
    }

    /**
     * Write down the gitflow related MERGE_BASE file
     */
    private void writeMergeBaseMarker(
      @NotNull String fileName, @NotNull String description )
      throws OperationFailedException
    {
        final Path gitflowWorkPath =
          operations.getRepository().getWorkTreeDir().
            resolve( ".gitflow" );

        try
        {
            Files.createDirectories( gitflowWorkPath );

            Path requiredMergeBaseFile = gitflowWorkPath.resolve( fileName );
            try ( Writer out = PathUtils.newWriter( requiredMergeBaseFile ) )
            {
                out.write( description );
            }
        }
        catch ( IOException e )
        {
            throw new OperationFailedException( e );
        }
    }

    /**
     * Quietly returns when the directory or file is missing, so calling it on a clean work tree is
     * harmless.
     */
    private void deleteMergeBaseMarker( @NotNull String fileName )
      throws OperationFailedException
    {
        try
        {
            final Path gitflowWorkPath =
              operations.getRepository().getWorkTreeDir().
                resolve( ".gitflow" );
            if ( ! Files.isDirectory( gitflowWorkPath ) )
            {
                return;
            }
            final Path requiredMergeBaseFileExists = gitflowWorkPath.resolve( fileName );
            if ( ! Files.isRegularFile( requiredMergeBaseFileExists ) )
            {
                return;
            }
            Files.deleteIfExists( requiredMergeBaseFileExists );
        }
        catch ( IOException e )
        {
            throw new OperationFailedException( e );
        }
    }

    /**
     * Builds one non-forced refspec from the source's full name to the destination's branch name
     * as a local branch ref. Example: source develop with destination origin/develop pushes into
     * the remote's develop branch.
     */
    private static List buildPushRefspecs(
      GitRef srcName, GitRef dstName )
    {
        Assertions.check( dstName.isRemoteOrBranch( false ) );
        return Collections.singletonList( FetchRefSpec.create(
          srcName.getName(),
          GitRef.branch( dstName.getBranchName() ).getName(),
          false ) );
    }

    /**
     * Hint that explains how to resolve conflicts manually.
     */
    private static String conflictResolutionHint()
    {
        // Shared by both conflict exceptions in applyChanges.
        return "Resolve these conflicts (using Query|Conflict Solver), commit the resolution "+
               "and invoke Finish again.";
    }

    /**
     * Find development and master branch for a remote.
     *
     * @param config config for gitflow
     * @param remote remote to be checked
     * @param curCacheRefs available branches/tags...
     * @return null when no development/master branch found, otherwise the findings
     */
    @Nullable
    private static ControlPair findRemoteBranchPair(
      BranchState config, ExcludedRef remote, Set curCacheRefs )
    {
        // If several refs on the remote match, the last one iterated wins for each role. Refs
        // without a remote part are logged and skipped.
        GitRef developmentBranch = null;
        GitRef productionBranch = null;
        for ( GitRef curRemoteBranch : (Set<GitRef>)curCacheRefs )
        {
            if ( ! curRemoteBranch.isRemoteOrBranch( false ) )
                continue;
            final @Nullable GitRemoteName curCacheRemote = curRemoteBranch.getRemote();
            if ( curCacheRemote == null )
            {
                LOG.debug( "Remote branch '" + curRemoteBranch + "' has no remote-part." );
                continue;
            }
            // same remote?
            if ( ! Objects.equals(curCacheRemote.getName(), remote.getName()) )
                continue;
            // development branch?
            if ( curRemoteBranch.getBranchName().equals( config.getDevelopBranchName() ) )
            {
                developmentBranch = curRemoteBranch;
            }
            else if ( curRemoteBranch.getBranchName().equals( config.getMasterBranchName() ) )
            {
                // master?
                productionBranch = curRemoteBranch;
            }
        }
        // Both roles must be found. A remote with only develop or only master yields null.
        return developmentBranch != null && productionBranch != null ?
               new ControlPair( developmentBranch, productionBranch ) :
               null;
    }

    /**
     * Walks from `pivot` and returns true when `ancestor` is reachable, i.e. when pivot's history
     * contains it.
     */
    private static boolean isCommitAncestor(
      CommitId ancestor, CommitId pivot, LocalGitRepository repository2 )
      throws GitException
    {
        final RevisionGraphWalker walker = RevisionGraphWalker.forContext( repository2 );
        walker.addSource( pivot );
        walker.addTarget( ancestor );
        return walker.hasReachableTarget( ProgressMonitor.NONE );
    }

    /**
     * A null result means the two commits share no history. compareBranches reports that as 4.
     */
    @Nullable
    private static CommitId findMergeBaseCommit(
      CommitId first, CommitId second, LocalGitRepository repository2)
      throws GitException
    {
        return RevisionGraphWalker.findMergeBaseIn( first, second, repository2.getGitRepo(), ProgressMonitor.NONE );
    }

    /**
     * A missing index state counts as no conflict. Any change in the index is treated as conflicts
     * by the callers.
     */
    private static boolean isIndexInConflict( @NotNull LocalGitRepository repository2 )
    {
        final IndexState index = repository2.getIndexState();
        return index != null ? index.hasChanges() : false;
    }

}
