/*
 * Loads a snapshot that maps each ref, plus HEAD, to the commit it peels to, and maps annotated
 * tag refs to their tag details. load lists all refs and filters tags and remote branches by
 * include/exclude regexes read from config. It peels each ref through peelRef and then adds HEAD
 * from readHead. Static helpers peel single refs, read HEAD and build indexes or lists from a
 * snapshot. The instance methods only look up the two maps, which the constructor stores without
 * copying and which no shown method changes afterwards.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import lombok.SneakyThrows;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevTag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A read-only cache of the ref and commit objects in a git repository.
 */
public class RefDatabase {
    /**
     * Orders refs by their full name string.
     */
    private static final Comparator<GitRef> REF_NAME_ORDER = Comparator.comparing(GitRef::getName);
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.core");
    /**
     * Read once, when the class is initialised; later changes to the setting are not seen by this
     * class.
     */
    private static final boolean LOAD_TAG_DETAILS = new @QPropDescB(key = "core.tags.loadDetails", def = true, desc = "By default, NorteRex will load and display the tag author and message for annotated tags. For large repositories, this may be expensive. Set this option to `false` to skip loading this information.") LoadTagDetailsProperty()
            .get();

    @Nullable
    private final CommitId headCommit;
    @Nullable
    private final GitRef headRef;

    @NotNull
    private final Map<GitRef, CommitId> commitsByRef;
    @NotNull
    private final Map<GitRef, TagInfo> tagsByRef;

    /**
     * Covers only the listing of refs in load, not the peeling or the HEAD lookup.
     */
    private final long loadDurationMillis;

    /**
     * Resolves a revision (which may be a ref or commit) to a commit.
     */
    @Nullable
    public static CommitId resolveCommit(@NotNull GitRevision revision, @NotNull RefDatabase refs) {
        // A GitRef is looked up in the snapshot and may give null; a CommitIdView gives its own
        // id; any other revision type throws WrappedException.
        if (revision instanceof GitRef) {
            return refs.getCommit(((GitRef) revision));
        } else if (revision instanceof CommitIdView) {
            return ((CommitIdView) revision).getCommitId();
        } else {
            throw new WrappedException();
        }
    }

    public static RefDatabase empty() {
        return new RefDatabase(null, null,
            Collections.emptyMap(),
            Collections.emptyMap(),
            0
        );
    }

    public static RefDatabase load(GitRepository repository, boolean applyRefLimits) {
        final Pattern remoteBranchExcludeRegEx;
        final Pattern remoteBranchIncludeRegEx;
        final Pattern tagExcludeRegEx;
        final Pattern tagIncludeRegEx;
        // When limits are off, all four patterns are null, and isExcluded then returns false for
        // every name.
        if (applyRefLimits) {
            final ConfigAccessor accessor = repository.getConfig();
            // Reads key remoteBranchExcludeRegEx in section norterex, subsection refLimit; a
            // missing or invalid value leaves that filter null.
            remoteBranchExcludeRegEx = compilePattern(accessor.getString("norterex", "refLimit", "remoteBranchExcludeRegEx"));
            remoteBranchIncludeRegEx = compilePattern(accessor.getString("norterex", "refLimit", "remoteBranchIncludeRegEx"));
            tagExcludeRegEx = compilePattern(accessor.getString("norterex", "refLimit", "tagExcludeRegEx"));
            tagIncludeRegEx = compilePattern(accessor.getString("norterex", "refLimit", "tagIncludeRegEx"));
        } else {
            remoteBranchExcludeRegEx = null;
            remoteBranchIncludeRegEx = null;
            tagExcludeRegEx = null;
            tagIncludeRegEx = null;
        }

        final Map<GitRef, CommitId> commitsByRef = new HashMap<>();
        final Map<GitRef, TagInfo> tagsByRef = new HashMap<>();

        // Load the refs: GitRef -> CommitId
        final long start = System.currentTimeMillis();
        final List<Ref> refs = GitRepository.getAllRefs(repository);
        final long end = System.currentTimeMillis();
        // One RevWalk is shared by all refs, so objects parsed for one ref are reused for the
        // next.
        final RevWalk revWalk = repository.newRevWalk();
        // commit objects to refs
        for (final Ref ref : refs) {
            final GitRef refName = GitRef.of(ref.getName());
            // The regexes are matched against this name with matches(), so they must cover the
            // whole name, not just a part of it.
            final String name = refName.getNameWithoutRemote();
            // Refs that are neither tags nor remotes/branches are never filtered.
            if ((refName.isTag() && isExcluded(name, tagIncludeRegEx, tagExcludeRegEx)) ||
                (refName.isRemoteOrBranch(false) && isExcluded(name, remoteBranchIncludeRegEx, remoteBranchExcludeRegEx))) {
                LOG.debug(" ... excluded by regex.");
                continue;
            }

            // With LOAD_TAG_DETAILS false, peelRef returns the ref's raw id without reading the
            // object, so the id may name an annotated tag rather than a commit.
            final CachedEditState state = peelRef(ref, revWalk);
            final CommitId id = (CommitId) state.first;
            // Refs that do not resolve to an id, such as broken or non-commit refs, are left out
            // of the snapshot.
            if (id == null) {
                continue;
            }

            final RevTag tag = (RevTag) state.second;
            // Tag details are kept only when the ref is also named as a tag.
            if (tag != null && refName.isTag()) {
                tagsByRef.put(refName, TagInfo.fromRevTag(tag));
            }

            commitsByRef.put(refName, id);
        }

        // HEAD
        final CachedEditState state = readHead(repository);
        final GitRef headRef = (GitRef) state.first;
        final CommitId headCommit = (CommitId) state.second;
        // HEAD is stored under GitRef.HEAD, replacing any HEAD entry read above. A current branch
        // that is absent from the map, whether never read or dropped above, is re-added with
        // HEAD's commit.
        if (headCommit != null) {
            commitsByRef.put(GitRef.HEAD, headCommit);
            if (headRef != null && !commitsByRef.containsKey(headRef)) {
                LOG.warn("The current branch '" + headRef + "' is not present in the read ref-state; this may indicate a temporary inconsistency " +
                    "in the repository. The internal ref-state will now be fixed to include the current branch, too.");
                commitsByRef.put(headRef, headCommit);
            }
        }

        return new RefDatabase(headCommit, headRef, commitsByRef, tagsByRef, end - start);
    }

    /**
     * Load info about a tag.
     */
    @Nullable
    public static TagInfo loadTag(GitRef ref, GitRepository repository) {
        // Non-tag refs give null without touching the repository.
        if (!ref.isTag()) {
            return null;
        }

        try {
            final Repository git = repository.getRepository();
            // The ref is looked up again in the repository, not in any loaded snapshot, so it
            // reflects the current state.
            final Ref crossyRef = git.findRef(ref.getName());
            if (crossyRef == null) {
                LOG.warn("Ref '" + ref.getName() + "' not found anymore.");
                return null;
            }

            try (final RevWalk revWalk = new RevWalk(git)) {
                final CachedEditState state = peelRef(crossyRef, revWalk);
                final RevTag tag = (RevTag) state.second;
                // A lightweight tag gives null. So does every tag when LOAD_TAG_DETAILS is false,
                // because peelRef then returns no tag object.
                return tag != null
                    ? TagInfo.fromRevTag(tag)
                    : null;
            }
        } catch (IOException | JGitIllegalArgumentException | OperationFailedException e) {
            // Failures are logged by message only, and null is returned.
            LOG.error(e.getMessage());
            return null;
        }
    }

    /**
     * Gets the commit id for a ref.
     *
     * @return the commit, or null if the ref doesn't point to a commit.
     */
    @Nullable
    public static CommitId resolveRefCommit(@NotNull Repository repository, @NotNull Ref ref) {
        try (final RevWalk revWalk = new RevWalk(repository)) {
            final CachedEditState state = peelRef(ref, revWalk);
            // Null when peeling fails; with LOAD_TAG_DETAILS false, this is the ref's raw id,
            // unchecked.
            return (CommitId) state.first;
        }
    }

    /**
     * Returns the ref being seen as HEAD (e.g. refs/heads/master) and the assicated commit id.
     */
    @SneakyThrows
    @NotNull
    public static CachedEditState readHead(GitRepository repository) {
        try {
            final Repository git = repository.getRepository();
            final Ref head = git.exactRef(Constants.HEAD);
            // No HEAD at all gives a pair of nulls.
            if (head == null) {
                return new CachedEditState(null, null);
            }
            final Ref target = head.getTarget();
            // A detached HEAD, or one whose target is null, gives no ref, only its own id.
            if (!head.isSymbolic() || target == null) {
                final ObjectId objectId = head.getObjectId();
                final CommitId commitId = ShaUtils.wrapObjectIdOrNull(objectId);
                return new CachedEditState(null, commitId);
            }

            final String name = target.getName();
            final GitRef ref = GitRef.of(name);
            final CommitId commitId = repository.resolveRef(ref);
            // If the symbolic target does not resolve, both parts are null, so a caller never gets
            // a branch without a commit.
            if (commitId == null) {
                return new CachedEditState(null, null);
            }
            return new CachedEditState(ref, commitId);
        } catch (IOException | JGitIllegalArgumentException e) {
            // Callers only ever see OperationFailedException. @SneakyThrows means no throws clause is
            // declared for it.
            throw new OperationFailedException(e);
        }
    }

    /**
     * Builds a {@link CommentGraph} index from refs to commits.
     */
    @NotNull
    public static CommentGraph buildRefIndex(@NotNull RefDatabase refs) {
        final CommentGraph index = CommentGraph.create();
        for (final GitRef name : refs.getRefNames()) {
            // notNull holds for snapshots from load, because load only stores non-null ids.
            index.add(NullUtils.notNull(refs.getCommit(name)), name);
        }
        return index;
    }

    /**
     * Returns a list of branches composed from refDatabase.
     *
     * @param refDatabase contains RefNames for composing branches from
     * @return list of branches
     */
    public static List<GitRef> listBranches(RefDatabase refDatabase) {
        List<GitRef> branches = new ArrayList<>();
        for (GitRef name : refDatabase.getRefNames()) {
            // The result follows the map's iteration order, which is unspecified; this applies to
            // listTags too.
            if (name.isBranch()) {
                branches.add(name);
            }
        }
        return branches;
    }

    /**
     * Returns a list of tags composed from refDatabase.
     */
    public static List<GitRef> listTags(RefDatabase refDatabase) {
        List<GitRef> tags = new ArrayList<>();
        for (final GitRef name : refDatabase.getRefNames()) {
            if (name.isTag()) {
                tags.add(name);
            }
        }
        return tags;
    }

    private RefDatabase(@Nullable CommitId headCommit,
                        @Nullable GitRef headRef,
                        @NotNull Map<GitRef, CommitId> commitsByRef,
                        @NotNull Map<GitRef, TagInfo> tagsByRef,
                        long loadDurationMillis) {
        this.headCommit = headCommit;
        this.headRef = headRef;
        this.commitsByRef = commitsByRef;
        this.tagsByRef = tagsByRef;
        this.loadDurationMillis = loadDurationMillis;
    }

    @Nullable
    public CommitId getHeadCommit() {
        return headCommit;
    }

    @Nullable
    public GitRef getHeadRef() {
        return headRef;
    }

    @NotNull
    public Set<GitRef> getRefNames() {
        // A read-only view over the map's keys, not a copy; getSortedRefNames returns a sorted
        // copy instead.
        return Collections.unmodifiableSet(commitsByRef.keySet());
    }

    @NotNull
    public List<GitRef> getSortedRefNames() {
        return CollectionUtils.sortedCopy(commitsByRef.keySet(), REF_NAME_ORDER);
    }

    @Nullable
    public CommitId getCommit(GitRef name) {
        return commitsByRef.get(name);
    }

    @Nullable
    public TagInfo getTag(@NotNull GitRef name) {
        return tagsByRef.get(name);
    }

    /**
     * Returns a snapshot of all commits referenced in the commit DB.
     */
    @NotNull
    public Collection<CommitId> getCommits() {
        // May repeat an id when several refs point at the same commit; getCommitIds removes the
        // repeats into a new set.
        return Collections.unmodifiableCollection(commitsByRef.values());
    }

    @NotNull
    public Set<CommitId> getCommitIds() {
        return new HashSet<>(commitsByRef.values());
    }

    // The commits the refs point to, as the ref store is brought up to date with.
    @NotNull
    public Set<CommitId> getState() {
        return getCommitIds();
    }

    @Nullable
    public CommitId getCommitOf(GitRef name) {
        return getCommit(name);
    }

    @Nullable
    public CommitId resolve(GitRef name) {
        return getCommit(name);
    }

    @NotNull
    public Set<GitRef> getRefs() {
        return getRefNames();
    }

    public static RefDatabase forRepository(GitRepository repository, boolean applyRefLimits) {
        return load(repository, applyRefLimits);
    }

    /**
     * Maps a collection of {@link GitRef}s to {@link ObjectRefPair}s, skipping refs without a commit.
     */
    @NotNull
    public List<ObjectRefPair> toRefPairs(Collection<GitRef> names) {
        final List<ObjectRefPair> refs = new ArrayList<>();
        for (GitRef ref : names) {
            // Names absent from the snapshot are skipped, and the output keeps the input order.
            final CommitId id = commitsByRef.get(ref);
            if (id != null) {
                refs.add(new ObjectRefPair(id, ref));
            }
        }
        return refs;
    }

    public long getLoadDurationMillis() {
        return loadDurationMillis;
    }

    @NotNull
    private static CachedEditState peelRef(@NotNull final Ref ref, @NotNull final RevWalk walk) {
        final ObjectId objectId = ref.getObjectId();
        // An all-zero id is treated the same as a missing id.
        if (objectId == null || ObjectId.zeroId().equals(objectId)) {
            LOG.warn("Ref '" + ref + "' has no objectId.");
            return new CachedEditState(null, null);
        }
        try {
            // This shortcut reads no object, so missing objects and non-commit targets are not
            // detected on this path.
            if (!LOAD_TAG_DETAILS) {
                // skip expensive check if the ref is tag or commit if we don't want to load tag details anyway
                return new CachedEditState(ShaUtils.wrapObjectId(objectId), null);
            }

            final RevObject object = walk.parseAny(objectId);
            if (object == null) {
                LOG.warn("Ref '" + ref + "' points to an invalid object.");
                return new CachedEditState(null, null);
            }

            // Peeling follows tags until it reaches an object that is not a tag.
            RevObject target = walk.peel(object);
            if (!(target instanceof RevCommit)) {
                LOG.warn("Ref '" + ref + "' does not point to a commit.");
                return new CachedEditState(null, null);
            }

            final CommitId commitId = ShaUtils.wrapAnyObjectId(target);
            if (object instanceof RevTag) {
                // The tag parsed is the one the ref points to directly, even when that tag points
                // at another tag.
                final RevTag tag = walk.parseTag(objectId);
                return new CachedEditState(commitId, tag);
            } else {
                return new CachedEditState(commitId, null);
            }

        } catch (MissingObjectException e) {
            LOG.warn("Ref '" + ref + "' points to missing commit.");
            return new CachedEditState(null, null);
        } catch (IOException | JGitIllegalArgumentException e) {
            LOG.warn(e.getMessage(), e);
            return new CachedEditState(null, null);
        }
    }

    /**
     * Returns true if the name is either not included, or excluded.
     */
    private static boolean isExcluded(String name, @Nullable Pattern includePattern, @Nullable Pattern excludePattern) {
        // The include pattern wins over the exclude pattern. Example: with include "release/.*"
        // and exclude ".*", "release/1" is kept and "feature/x" is excluded. With only an include
        // pattern, non-matching names are excluded; with neither pattern, nothing is.
        if (includePattern != null && includePattern.matcher(name).matches()) {
            return false;
        }
        if (excludePattern != null && excludePattern.matcher(name).matches()) {
            return true;
        }
        return includePattern != null;
    }

    @Nullable
    private static Pattern compilePattern(String pattern) {
        // A missing config value means no filter. An invalid regex is logged and also yields no
        // filter, so that limit is not applied.
        if (pattern == null) {
            return null;
        }
        try {
            return Pattern.compile(pattern);
        } catch (PatternSyntaxException e) {
            LOG.error(e.getMessage(), e);
            return null;
        }
    }
}
