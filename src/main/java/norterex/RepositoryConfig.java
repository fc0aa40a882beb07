/*
 * Builds a snapshot of a repository's remotes, branch tracking and push settings, plus SVN
 * tracking data when a non-bare working tree is an SVN checkout, and answers upstream, fetch and
 * push lookups from it. The static loaders open a repository handle, pass its config and a ref
 * resolver to read(), and close the handle again. read() fills lists of Git remotes, branch
 * entries, SVN ref entries and SVN push entries, which the instance methods then scan linearly.
 * Fetch and push resolution fall back from per-branch settings to configured defaults, then to a
 * caller-named remote, then to the remote called origin. Static helpers also change a branch's
 * tracking and give each remote a short id that is unique within the config.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryConfig {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.repository.remoteinfo");
    /**
     * Shared by every instance and read by resolvePushTargets at each matching refspec rather than
     * stored per instance.
     */
    private static final BooleanProperty pushOnlyToFirstMatchingTarget = new OnlyToFirstTargetOption();
    /**
     * Null when the resolver reports no ref or a ref that is not a branch; read() drops any
     * non-branch current ref.
     */
    private final GitRef currentBranch;
    /**
     * Only remote sections that have a url, in the order getSubsections returned them.
     */
    private final List<ExcludedRef> remotes;
    /**
     * Holds only branches that track "." or a remote that was found in the remote map.
     */
    private final List<BranchEntry> branchEntries;
    /**
     * SVN remotes; stays empty when the repository is not recognised as an SVN checkout.
     */
    private final List<SymbolicRef> refEntries;
    /**
     * One entry per local SVN branch whose SVN remote has a matching SymbolicRef.
     */
    private final List<ReferenceUpdate> pushEntries;
    private final SvnTrackingSnapshot refStore;
    private final EolSettings workingTree;
    /**
     * True when push.default is "current" or "matching"; resolvePushTargets then pushes to the
     * same branch name when no push refspec matches.
     */
    private final boolean pushToSameBranch;
    private final ExcludedRef pushDefaultRemote;

    @NotNull
    public static RepositoryConfig empty() {
        // No current branch, no EOL settings, no push default remote and pushToSameBranch false.
        return new RepositoryConfig(null, Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), SvnTrackingSnapshot.empty(), null, false, null);
    }

    /**
     * A configuration that holds only the remotes (ExcludedRef), for checks that read nothing else.
     */
    @NotNull
    public static RepositoryConfig ofRemotes(@NotNull Collection remotes) {
        // The collection is copied into a list here, and the constructor copies again, so later
        // changes to the caller's collection are not seen.
        return new RepositoryConfig(null, new ArrayList(remotes), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), SvnTrackingSnapshot.empty(), null, false, null);
    }

    @NotNull
    public static RepositoryConfig loadFromRepository(final LocalGitRepository repository, final GitCredentials cred) {
        return loadFromPath(repository.getDirectory(), cred);
    }

    @NotNull
    public static RepositoryConfig load(@NotNull final LocalGitRepository repository, @NotNull final FileFilters fileFilters) {
        // GitCredentials is used as a functional interface here whose single abstract method
        // returns these filters.
        return loadFromRepository(repository, () -> fileFilters);
    }

    @NotNull
    public static RepositoryConfig loadFromPath(final Path path, final GitCredentials cred) {
        // The handle is closed on return, so all ref resolution through ForwardingResolver must
        // happen inside read().
        try (final GitRepository handle = GitRepository.openRepository(path, cred.getCache())) {
            final RepositoryConfig config = loadFromHandle(handle, cred);
            return config;
        }
    }

    @NotNull
    public static RepositoryConfig loadFromHandle(final GitRepository handle, final GitCredentials cred) {
        // A bare repository has no work tree, so path is null and read() skips the SVN section.
        return read(handle.isBare() ? null : handle.getWorkTreePath(), handle.getConfig(), new ForwardingResolver(handle), cred);
    }

    @NotNull
    @SneakyThrows
    public static RepositoryConfig read(@Nullable final Path path, @NotNull final ConfigAccessor configFile, @NotNull final RefCommitResolver refResolver, @NotNull final GitCredentials credentials) {
        // Remotes go both into the ordered list and into a name map that resolves the remote and
        // pushRemote keys of branches below.
        final ArrayList<ExcludedRef> remotes = new ArrayList<ExcludedRef>();
        final HashMap<String, ExcludedRef> remoteMap = new HashMap<String, ExcludedRef>();
        for (final String subsection : configFile.getSubsections("remote")) {
            final String url = configFile.getString("remote", subsection, "url");
            // A remote without a url is skipped entirely, so branches naming it are later dropped
            // as unknown.
            if (url == null) {
                continue;
            }
            final RemoteUri remoteUrl = RemoteUri.of(url);
            final String pushUrl = configFile.getString("remote", subsection, "pushurl");
            final RemoteUri pushRemoteUrl = (pushUrl != null) ? RemoteUri.of(pushUrl) : null;
            final String[] refSpecs = configFile.getStringList("remote", subsection, "fetch");
            final String[] pushSpecs = configFile.getStringList("remote", subsection, "push");
            final boolean mirrorFetch = configFile.getBoolean("remote", subsection, "mirror", false);
            final String norterexId = configFile.getString("remote", subsection, "smartgitid");
            final ExcludedRef entry = new ExcludedRef(subsection, remoteUrl, pushRemoteUrl, parseRefSpecs(refSpecs), parseRefSpecs(pushSpecs), mirrorFetch, norterexId);
            remoteMap.put(subsection, entry);
            remotes.add(entry);
        }
        final List<BranchEntry> branchEntries = new ArrayList<BranchEntry>();
        for (final String subsection2 : configFile.getSubsections("branch")) {
            final GitRef branchRef = GitRef.branch(subsection2);
            final String remoteName = configFile.getString("branch", subsection2, "remote");
            // A branch without a remote key is treated as tracking origin; if origin is not a
            // configured remote, the branch is skipped.
            final String config = (remoteName != null) ? remoteName : "origin";
            final boolean isLocalHost;
            final ExcludedRef remoteEntry;
            // "." marks a branch that tracks another local branch, so it has no remote entry.
            if (".".equals(config)) {
                isLocalHost = true;
                remoteEntry = null;
            } else {
                isLocalHost = false;
                remoteEntry = findRemoteIn(config, remoteMap);
                // Branches naming an unknown remote are left out of branchEntries; findRemoteIn
                // has already logged a warning.
                if (remoteEntry == null) {
                    continue;
                }
            }
            final String remoteBranch = configFile.getString("branch", subsection2, "merge");
            final String pushRemoteName = configFile.getString("branch", subsection2, "pushRemote");
            final Boolean rebase = configFile.getBooleanOrNull("branch", subsection2, "rebase");
            // mergeRef and upstreamRef come from the same merge value and are both null when merge
            // is unset.
            final GitRef mergeRef = (remoteBranch != null) ? GitRef.of(remoteBranch) : null;
            final GitRef upstreamRef = (remoteBranch != null) ? GitRef.of(remoteBranch) : null;
            final GitRef trackedRef;
            // config always has a value at this point because it defaults to origin, so trackedRef
            // is null exactly when merge is unset; for remote origin and merge refs/heads/main it
            // becomes GitRef.remote("origin", main's branch name), for "." it becomes the local
            // branch.
            if (config != null && remoteBranch != null) {
                if (config.equals(".")) {
                    trackedRef = GitRef.branch(upstreamRef.getNameWithoutRemote());
                } else {
                    trackedRef = GitRef.remote(config, upstreamRef.getBranchName());
                }
            } else {
                trackedRef = upstreamRef;
            }
            // only an existing branch or remote ref counts as resolved upstream
            final GitRef resolvedUpstream = (trackedRef != null && trackedRef.isBranchOrRemote() && refResolver.resolve(trackedRef) != null) ? trackedRef : null;
            // pushRemote may resolve to null, which lets resolvePushTargets fall back to
            // remote.pushDefault and then to the branch's own remote.
            branchEntries.add(new BranchEntry(subsection2, branchRef, remoteEntry, isLocalHost, resolvedUpstream, trackedRef, mergeRef, rebase, findRemoteIn(pushRemoteName, remoteMap)));
        }
        // A null subsection reads the top-level push.default key.
        final String pushDefault = configFile.getString("push", null, "default");
        // Any other value, or no value, leaves pushToSameBranch false.
        final boolean pushToSameBranch = "current".equals(pushDefault) || "matching".equals(pushDefault);
        // Reads remote.pushDefault; a name that matches no configured remote yields null after a
        // logged warning.
        final ExcludedRef pushDefaultRemote = findRemoteIn(configFile.getString("remote", null, "pushDefault"), remoteMap);
        final List<SymbolicRef> refEntries = new ArrayList<SymbolicRef>();
        final List<ReferenceUpdate> pushEntries = new ArrayList<ReferenceUpdate>();
        SvnTrackingSnapshot repositoryInfo = SvnTrackingSnapshot.empty();
        EolSettings workingTree = null;
        // SVN data is read only when a work tree path exists and isSvnRepository accepts it;
        // otherwise refStore stays the empty snapshot and both SVN lists stay empty.
        if (path != null && LocalGitRepository.isSvnRepository(path)) {
            try {
                final GitSvnRepository handle = GitSvnRepository.open(path.toFile(), SvnAuthCallback.DEFAULT, new CredentialsCallbackImpl(credentials));
                try {
                    final Collection<SvnRemoteSettings> remoteSettings = handle.getRemoteConfig().getRemotes();
                    // Maps each SVN remote to its SymbolicRef so each branch below can find the
                    // entry of its own remote.
                    final HashMap<RemoteName, SymbolicRef> refEntryMap = new HashMap<RemoteName, SymbolicRef>();
                    for (final SvnRemoteSettings remoteSetting : remoteSettings) {
                        final RemoteName remoteName2 = remoteSetting.getUrl();
                        final SymbolicRef refEntry = new SymbolicRef(remoteName2, RemoteUri.of(remoteSetting.getRoot().toString()), handle.isSupportedProperty(remoteName2));
                        refEntryMap.put(remoteName2, refEntry);
                        refEntries.add(refEntry);
                    }
                    // A tracking snapshot is built only when the SVN handle has remotes; otherwise
                    // it stays empty and the branch loop below does nothing.
                    repositoryInfo = (handle.hasRemotes() ? SvnTrackingSnapshot.create(handle, null, SvnProgressMonitor.NONE) : SvnTrackingSnapshot.empty());
                    // listBranches first drops branches whose ref names a different remote than
                    // their SVN remote.
                    for (final Branch branch : (Set<Branch>) listBranches(repositoryInfo)) {
                        final GitRef branchRefName = RefObjectIds.toRef(branch);
                        // Only local branches get push entries; remote-tracking refs in the set
                        // are skipped.
                        if (branchRefName.isBranch()) {
                            final Branch upstreamBranch = repositoryInfo.resolveSymbolic(branch);
                            final RemoteName branchRemote = repositoryInfo.getRemote(branch);
                            final boolean tracked = repositoryInfo.isTracked(branch);
                            final GitRef rawBranchRefName = RefObjectIds.findRef(upstreamBranch);
                            // The upstream is kept only when the branch is tracked, the upstream
                            // is a branch or remote ref, and the resolver finds it, while
                            // rawBranchRefName is stored regardless.
                            final GitRef upstreamRef2 = (tracked && rawBranchRefName.isBranchOrRemote() && refResolver.resolve(rawBranchRefName) != null) ? rawBranchRefName : null;
                            final SymbolicRef symbolicTarget = refEntryMap.get(branchRemote);
                            // Branches whose SVN remote has no SymbolicRef get no push entry.
                            if (symbolicTarget != null) {
                                pushEntries.add(new ReferenceUpdate(branchRefName, symbolicTarget, upstreamRef2, branchRemote, rawBranchRefName));
                            }
                        }
                    }
                    // EOL settings are read only when at least one branch survives filtering;
                    // otherwise workingTree stays null.
                    if (listBranches(repositoryInfo).size() > 0) {
                        workingTree = EolSettings.fromSettings((listBranches(repositoryInfo).size() > 0) ? handle.getEolSettings() : null);
                    }
                } finally {
                    // Closed in finally so the SVN handle is released whether reading succeeds or
                    // throws.
                    handle.close();
                }
            } catch (Throwable e) {
                // Any Throwable from opening, reading or closing, including unchecked ones, is
                // rethrown as OperationFailedException, so loading fails instead of returning
                // partial SVN data.
                throw new OperationFailedException(e);
            }
        }
        final GitRef currentBranch = refResolver.getRef();
        // A non-branch current ref is stored as null, so getCurrentBranch only ever returns a
        // branch or null.
        return new RepositoryConfig(currentBranch != null && !currentBranch.isBranch() ? null : currentBranch, remotes, branchEntries, refEntries, pushEntries, repositoryInfo, workingTree, pushToSameBranch, pushDefaultRemote);
    }

    /**
     * Removes, through the iterator, each branch from the set returned by repo.listBranches(true)
     * whose ref names a remote different from its SVN remote, and returns that same set.
     */
    public static Set listBranches(final SvnTrackingSnapshot repo) {
        final Set branches = repo.listBranches(true);
        final Iterator iterator = branches.iterator();
        while (iterator.hasNext()) {
            final Branch branch = (Branch) iterator.next();
            final RemoteName branchRemote = repo.getRemote(branch);
            GitRef branchRefName;
            try {
                branchRefName = RefObjectIds.findRef(branch);
            } catch (OperationFailedException e) {
                RepositoryConfig.LOG.warn(e.getMessage());
                // A branch whose ref lookup fails is logged and kept in the set, not removed.
                continue;
            }
            final GitRemoteName remoteName = branchRefName.getRemote();
            // Branches whose ref carries no remote name are kept; the comparison uses the SVN
            // remote's string form as a name.
            if (remoteName != null && !GitRemoteName.sameName(new GitRemoteName(branchRemote.toString()), remoteName)) {
                iterator.remove();
            }
        }
        return branches;
    }

    @Nullable
    public static GitRef findUpstream(@NotNull final GitRef branchRef, @NotNull final RepositoryClientEnvironment env) {
        // Reloads the whole configuration, including any SVN data, on every call.
        final RepositoryConfig repoInfo = loadFromRepository(env.getRepositoryHandle(), env.getConnection());
        final RefInfo entry = repoInfo.findEntry(branchRef);
        return (entry != null) ? entry.getSymbolicRef() : null;
    }

    @Nullable
    public static GitRef getUpstream(@NotNull final GitRef branchRef, @NotNull final ClientEnvironment env) {
        // Git branch entries win over SVN push entries for the same ref, through findEntry.
        return load(env.getRepository(), env.getGitSettings()).getUpstreamOf(branchRef);
    }

    public static void setUpstream(@NotNull final GitRef branchRef, @Nullable final GitRef upstreamTarget, @NotNull final CommandListener logger, @NotNull final RepositoryClientEnvironment env) throws OperationFailedException {
        final RepositoryConfig repoInfo = loadFromRepository(env.getRepositoryHandle(), env.getConnection());
        final Branch branch = RefObjectIds.findObjectId(branchRef);
        // Null when the branch has no object id or the snapshot gives it no SVN remote.
        final RemoteName remoteName = (branch != null) ? repoInfo.refStore.getRemote(branch) : null;
        if (upstreamTarget == null) {
            if (remoteName != null) {
                try {
                    env.getSvnRepository().deleteTag(RefObjectIds.getObjectId(branchRef));
                } catch (CommitWalkException e) {
                    throw ErrorTranslator.translate(e);
                }
            }
            // The Git upstream is cleared whether or not an SVN tracking tag was removed.
            env.newUpstreamCommand().unset(branchRef, logger);
        } else {
            final GitRemoteName possibleRemoteName = upstreamTarget.getRemote();
            // The Git path is taken when the branch has no SVN remote, or when the target is not a
            // known SVN branch and its remote is missing or differs from the SVN remote; otherwise
            // SVN tracking is set.
            if ((!repoInfo.hasRemoteBranch(upstreamTarget) || remoteName == null) && (remoteName == null || possibleRemoteName == null || !GitRemoteName.sameName(new GitRemoteName(remoteName.toString()), possibleRemoteName))) {
                final List<ObjectRef> refList = new ArrayList<ObjectRef>();
                RefLister.collectRefs(null, refList, refList, env.getRepositoryHandle().getGitRepo());
                // The target must be among the collected refs; otherwise the call throws before
                // changing any configuration.
                if (!ObjectRefPair.refsOf(refList).contains(upstreamTarget)) {
                    throw new OperationFailedException("Could not configure tracking, as '" + upstreamTarget.getNameWithoutRemote() + "' does not exist.");
                } else {
                    env.newUpstreamCommand().set(branchRef, upstreamTarget, logger);
                }
            } else {
                try {
                    // The SVN tracking property is copied onto the branch from the target.
                    env.getSvnRepository().copyTagProperty(RefObjectIds.getObjectId(branchRef), remoteName, RefObjectIds.getObjectId(upstreamTarget));
                } catch (CommitWalkException e2) {
                    throw ErrorTranslator.translate(e2);
                }
                // The Git upstream is cleared so the branch is tracked only through SVN.
                env.newUpstreamCommand().unset(branchRef, logger);
            }
        }
    }

    @Nullable
    private static NorteRexId readNorteRexId(@NotNull final NameSource remote, @NotNull final ConfigAccessor config) {
        // Reads the norterexID key of the remote's section; a missing key gives null.
        final String result = config.getString("remote", remote.getName(), "norterexID");
        return (result != null) ? new NorteRexId(result) : null;
    }

    private static void writeNorteRexId(@NotNull final NameSource remote, @NotNull final NorteRexId value, @NotNull final ConfigAccessor config) {
        config.setString("remote", remote.getName(), "norterexID", value.toString());
    }

    @Nullable
    public static NorteRexId findNorteRexId(@NotNull final NameSource remote, @NotNull final LocalGitRepository repository) {
        return readNorteRexId(remote, repository.getConfig());
    }

    @NotNull
    public static NorteRexId getOrCreateNorteRexId(@NotNull final NameSource remote, @NotNull final LocalGitRepository repository) {
        final GitConfigFile config = repository.getConfig();
        final NorteRexId oldValue = readNorteRexId(remote, config);
        if (oldValue != null) {
            return oldValue;
        }
        // Ids of every configured remote are collected so the new id cannot duplicate one of them.
        final Set<NorteRexId> usedValues = new HashSet<NorteRexId>();
        final List<RemoteEntry> remotes = GitConfigFile.getRemotes(config);
        for (final RemoteEntry otherRemote : remotes) {
            final NorteRexId otherValue = readNorteRexId(new GitRemoteName(otherRemote.getName()), config);
            if (otherValue != null) {
                usedValues.add(otherValue);
            }
        }
        NorteRexId newValue;
        do {
            // The candidate is the first 8 characters of the name of a hash of a random UUID
            // string; it is regenerated until it differs from every id already used.
            newValue = new NorteRexId(hashToId(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8)).getName().substring(0, 8));
        } while (usedValues.contains(newValue));
        writeNorteRexId(remote, newValue, config);
        // Saved at once, so the id persists even if the caller never writes the config itself.
        config.save();
        return newValue;
    }

    @Nullable
    public static RefTarget findByUrl(@NotNull final RemoteUri url, @NotNull final RepositoryConfig repoInfo) {
        // Git remotes are searched before SVN ref entries, so a URL shared by both returns the Git
        // remote; within each list the first match wins.
        for (final ExcludedRef e : (List<ExcludedRef>) repoInfo.getRemotes()) {
            if (e.getUrl().equals(url)) {
                return e;
            }
        }
        for (final SymbolicRef ref : (List<SymbolicRef>) repoInfo.getRefEntries()) {
            if (ref.getUrl().equals(url)) {
                return ref;
            }
        }
        return null;
    }

    private RepositoryConfig(@Nullable final GitRef currentBranch, @NotNull final List remotes, @NotNull final List branchEntries, @NotNull final List refEntries, @NotNull final List pushEntries, @NotNull final SvnTrackingSnapshot repositoryInfo, @Nullable final EolSettings workingTree, final boolean pushToSameBranch, @Nullable final ExcludedRef pushDefaultRemote) {
        this.currentBranch = currentBranch;
        this.workingTree = workingTree;
        this.pushToSameBranch = pushToSameBranch;
        this.pushDefaultRemote = pushDefaultRemote;
        // Lists are copied so later changes to the caller's lists do not reach this instance.
        this.remotes = new ArrayList(remotes);
        this.branchEntries = new ArrayList(branchEntries);
        this.refEntries = new ArrayList(refEntries);
        this.pushEntries = new ArrayList(pushEntries);
        this.refStore = repositoryInfo;
    }

    @Nullable
    public GitRef getCurrentBranch() {
        return this.currentBranch;
    }

    public List getRemotes() {
        // Read-only view, so callers cannot change the snapshot's remotes.
        return Collections.unmodifiableList((List<?>) this.remotes);
    }

    @Nullable
    public ExcludedRef getOriginRemote() {
        // Exact, case-sensitive match on the name origin; the first such remote wins.
        for (final ExcludedRef remote : this.remotes) {
            if ("origin".equals(remote.getName())) {
                return remote;
            }
        }
        return null;
    }

    public List getRefEntries() {
        return Collections.unmodifiableList((List<?>) this.refEntries);
    }

    @Nullable
    public ExcludedRef findRemote(final NameSource ref) {
        for (final ExcludedRef remote : this.remotes) {
            // Compares names as strings, so ref must be non-null and return a non-null name.
            if (ref.getName().equals(remote.getName())) {
                return remote;
            }
        }
        return null;
    }

    @Nullable
    public ExcludedRef findRemoteByName(@NotNull final String remoteName) {
        for (final ExcludedRef remote : this.remotes) {
            // Matches against each remote's getRemoteId() value, not its getName().
            if (Objects.equals(remoteName, remote.getRemoteId())) {
                return remote;
            }
        }
        return null;
    }

    @Nullable
    public BranchEntry findBranchEntry(final GitRef ref) {
        for (final BranchEntry branchEntry : this.branchEntries) {
            if (branchEntry.getBranch().equals(ref)) {
                return branchEntry;
            }
        }
        return null;
    }

    public boolean hasRemoteBranch(@NotNull final GitRef upstreamRef) {
        try {
            // Re-filters the SVN branches on every call rather than caching them.
            for (final Branch branch : (Set<Branch>) listBranches(this.refStore)) {
                if (RefObjectIds.toRef(branch).equals(upstreamRef)) {
                    return true;
                }
            }
        } catch (OperationFailedException e) {
            // A failed ref lookup is logged and the method reports false instead of throwing.
            RepositoryConfig.LOG.warn(e.getMessage());
        }
        return false;
    }

    @Nullable
    public ReferenceUpdate findPushEntry(final GitRef sourceRef) {
        for (final ReferenceUpdate pushEntry : this.pushEntries) {
            if (pushEntry.getPrimaryRef().equals(sourceRef)) {
                return pushEntry;
            }
        }
        return null;
    }

    @Nullable
    public RefInfo findEntry(final GitRef sourceRef) {
        // Git branch entries are searched before SVN push entries, so a branch present in both
        // resolves to its Git entry.
        for (final BranchEntry branchEntry : this.branchEntries) {
            if (branchEntry.getBranch().equals(sourceRef)) {
                return branchEntry;
            }
        }
        for (final ReferenceUpdate pushEntry : this.pushEntries) {
            if (pushEntry.getPrimaryRef().equals(sourceRef)) {
                return pushEntry;
            }
        }
        return null;
    }

    private List branchesForRemote(@NotNull final ExcludedRef remote) {
        final List branches = new ArrayList<Object>();
        for (final BranchEntry branch : this.branchEntries) {
            // Identity comparison works because read() gives branch entries the very ExcludedRef
            // objects held in remotes; an equal but separate object would not match.
            if (branch.getRemoteEntry() == remote) {
                branches.add(branch);
            }
        }
        return branches;
    }

    private List pushesForRef(final SymbolicRef ref) {
        final List pushes = new ArrayList<Object>();
        for (final ReferenceUpdate push : this.pushEntries) {
            // Selects push entries whose ref name equals the SymbolicRef's target.
            if (push.getRefName().equals(ref.getTarget())) {
                pushes.add(push);
            }
        }
        return pushes;
    }

    public List findTargetsFor(@NotNull final RefTarget targetInLocal) {
        // Any target that is not a SymbolicRef is cast to ExcludedRef, so a RefTarget of another
        // type throws ClassCastException.
        if (targetInLocal instanceof SymbolicRef) {
            return new ArrayList(this.pushesForRef((SymbolicRef) targetInLocal));
        }
        return new ArrayList(this.branchesForRemote((ExcludedRef) targetInLocal));
    }

    @Nullable
    public SymbolicRef findRefEntry(final String name) {
        for (final SymbolicRef ref : this.refEntries) {
            if (name.equals(ref.getName())) {
                return ref;
            }
        }
        return null;
    }

    @NotNull
    public SvnTrackingSnapshot getRefStore() {
        return this.refStore;
    }

    @Nullable
    public EolSettings getWorkingTree() {
        return this.workingTree;
    }

    @Nullable
    public GitRef getUpstreamOf(@NotNull final GitRef branchRef) {
        final RefInfo entry = this.findEntry(branchRef);
        return (entry != null) ? entry.getSymbolicRef() : null;
    }

    @Nullable
    public ControlPair resolveFetchSource(@NotNull final GitRef branchRef, @Nullable final NameSource remote, final boolean useTrackingRef) {
        final BranchEntry branchEntry = findBranchEntry(branchRef);
        ExcludedRef remoteEntry = (branchEntry != null) ? branchEntry.getRemoteEntry() : null;
        // The branch's own remote wins; the caller's remote is used only when the branch has none,
        // then origin, and null is returned when none exists.
        if (remoteEntry == null) {
            if (remote != null) {
                remoteEntry = findRemote(remote);
            }
            if (remoteEntry == null) {
                remoteEntry = getOriginRemote();
            }
            if (remoteEntry == null) {
                return null;
            }
        }
        GitRef fetchSource = (branchEntry != null) ? branchEntry.getMergeRef() : null;
        if (fetchSource == null) {
            // The loop does not stop at a match, so the last fetch refspec that expands the branch
            // decides the source.
            for (final FetchRefSpec fetchRefSpec : (List<FetchRefSpec>) remoteEntry.getFetchRefSpecs()) {
                final GitRef remoteRef = fetchRefSpec.expandFromSource(branchRef);
                if (remoteRef != null) {
                    fetchSource = remoteRef;
                }
            }
        }
        // Without tracking refs the source is rewritten as a ref under the chosen remote; for
        // remote origin and merge refs/heads/main this gives GitRef.remote("origin", main's branch
        // name).
        if (fetchSource != null && !useTrackingRef) {
            fetchSource = GitRef.remote(remoteEntry.getName(), fetchSource.getBranchName());
        }
        // fetchSource can still be null when the branch has no merge ref and no fetch refspec
        // expands it.
        return new ControlPair(fetchSource, remoteEntry);
    }

    @Nullable
    public ControlPair resolvePushTargets(@NotNull final GitRef sourceRef, @Nullable final NameSource remoteDefiniteName, final boolean symbolicTargets, final boolean preferRemoteNameForPush) {
        final BranchEntry branchEntry = findBranchEntry(sourceRef);
        // A branch marked noPush yields null before any remote is chosen.
        if (branchEntry != null && branchEntry.isNoPush()) {
            return null;
        }
        ExcludedRef pushRemote = (branchEntry != null) ? branchEntry.getPushRemote() : null;
        RepositoryConfig.LOG.debug("Raw push remote: " + ((pushRemote != null) ? pushRemote.getName() : "<null>"));
        final ExcludedRef branchRemote = (branchEntry != null) ? branchEntry.getRemoteEntry() : null;
        if (pushRemote == null) {
            pushRemote = this.pushDefaultRemote;
            RepositoryConfig.LOG.debug("Push remote (after applying default): " + ((pushRemote != null) ? pushRemote.getName() : "<null>"));
        }
        ExcludedRef pushDefinedRemote = null;
        // Remote order is branch pushRemote, remote.pushDefault, branch remote, then the caller's
        // remote, then origin; the caller's remote only counts when the configuration names none.
        if (pushRemote != null) {
            pushDefinedRemote = pushRemote;
        } else if (branchRemote != null) {
            pushDefinedRemote = branchRemote;
        } else {
            if (remoteDefiniteName != null) {
                pushDefinedRemote = findRemote(remoteDefiniteName);
            }
            if (pushDefinedRemote == null) {
                pushDefinedRemote = getOriginRemote();
            }
            if (pushDefinedRemote == null) {
                RepositoryConfig.LOG.debug("No remote entry");
                return null;
            }
        }
        RepositoryConfig.LOG.debug("Remote entry: " + pushDefinedRemote.getName());
        List<GitRef> targetRefs = new ArrayList<GitRef>();
        for (final FetchRefSpec pushRefSpec : (List<FetchRefSpec>) pushDefinedRemote.getPushRefSpecs()) {
            final GitRef targetRef = pushRefSpec.expandFromSource(sourceRef);
            if (targetRef != null) {
                targetRefs.add(targetRef);
                // With the option on, the first refspec that expands the source stops the loop
                // before its HEAD expansion is tried.
                if (RepositoryConfig.pushOnlyToFirstMatchingTarget.getValue()) {
                    break;
                }
            }
            // HEAD expansion is tried only for symbolic targets and may add a second target per
            // refspec.
            if (!symbolicTargets) {
                continue;
            }
            final GitRef targetHeadRef = pushRefSpec.expandFromSource(GitRef.HEAD);
            if (targetHeadRef == null) {
                continue;
            }
            targetRefs.add(targetHeadRef);
            if (RepositoryConfig.pushOnlyToFirstMatchingTarget.getValue()) {
                break;
            }
        }
        RepositoryConfig.LOG.debug("Raw targets: " + targetRefs);
        // Fallbacks apply only when no push refspec produced a target.
        if (targetRefs.isEmpty()) {
            if (this.pushToSameBranch) {
                // For source refs/heads/feature and remote origin this gives
                // GitRef.remote("origin", feature's branch name), or the source ref itself when
                // preferRemoteNameForPush is set.
                final GitRef targetRef2 = preferRemoteNameForPush ? sourceRef : GitRef.remote(pushDefinedRemote.getName(), sourceRef.getBranchName());
                RepositoryConfig.LOG.debug("Targets (pushToSameBranchOnRemote): " + targetRef2);
                return new ControlPair(Collections.singletonList(targetRef2), pushDefinedRemote);
            }
            // Without a branch entry and without pushToSameBranch there is no fallback target, so
            // null is returned.
            if (branchEntry == null) {
                RepositoryConfig.LOG.debug("Targets (branchEntry == null): <null>");
                return null;
            }
            final GitRef upstreamRef = branchEntry.getMergeRef();
            // A branch without a merge ref leaves targetRefs empty, so a ControlPair with an empty
            // target list is returned rather than null.
            if (upstreamRef != null) {
                targetRefs.add(upstreamRef);
            }
        }
        List<GitRef> targets;
        // Each target is rewritten as a ref under the push remote with the same branch name,
        // unless preferRemoteNameForPush keeps the raw refs.
        if (!preferRemoteNameForPush) {
            targets = new ArrayList<GitRef>();
            for (final GitRef targetRef : targetRefs) {
                targets.add(GitRef.remote(pushDefinedRemote.getName(), targetRef.getBranchName()));
            }
        } else {
            targets = targetRefs;
        }
        RepositoryConfig.LOG.debug("Targets: " + targets);
        return new ControlPair(targets, pushDefinedRemote);
    }

    @Nullable
    public ExcludedRef getDefaultPushRemote() {
        return this.pushDefaultRemote;
    }

    private static List parseRefSpecs(final String[] refSpecs) {
        final List specs = new ArrayList<Object>();
        // Config order is kept, which matters because fetch resolution takes the last matching
        // spec and push resolution may stop at the first.
        for (final String ref : refSpecs) {
            specs.add(FetchRefSpec.parse(ref));
        }
        return specs;
    }

    @Nullable
    private static ExcludedRef findRemoteIn(@Nullable final String remoteName, @NotNull final Map remoteMap) {
        // A null name is the ordinary case of an unset key and is not logged; only an unknown name
        // logs a warning.
        if (remoteName == null) {
            return null;
        }
        final ExcludedRef remoteEntry = (ExcludedRef) remoteMap.get(remoteName);
        if (remoteEntry == null) {
            RepositoryConfig.LOG.warn("Could not find remote entry for '" + remoteName + "'");
        }
        return remoteEntry;
    }

    @NotNull
    private static CommitId hashToId(final byte[] content) {
        // Hashes the bytes with the digest GitRepository provides and wraps the raw result as a
        // CommitId, whose name getOrCreateNorteRexId truncates.
        final MessageDigest digest = GitRepository.newMessageDigest();
        digest.update(content);
        return ShaUtils.fromRawBytes(digest.digest());
    }
}
