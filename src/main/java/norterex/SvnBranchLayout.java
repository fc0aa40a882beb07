/*
 * Describes how SVN paths map to Git references: an ordered list of branch bindings (trunk,
 * branches, tags, then any extra ones) plus SVN paths excluded case-insensitively. The constructor
 * fills that list and builds a BranchMatcher over it. Lookups by SVN path or Git reference go
 * through the tries and then through BranchBinding's rebind or match step. Each public find method
 * keeps a result only if converting it the other way gives an equal binding, and the private
 * lookups drop anything whose SVN path is excluded. findIntersectingPairs reports bindings that
 * would claim the same paths.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SvnBranchLayout {
    
    private static final BranchBinding GIT_SVN_REF = new BranchBinding(":refs/remotes/git-svn");
    private static final BranchBinding TRUNK_REF = new BranchBinding("trunk:refs/remotes/trunk");
    private static final BranchBinding BRANCHES_REF = new BranchBinding("branches/*:refs/remotes/*");
    private static final BranchBinding TAGS_REF = new BranchBinding("tags/*:refs/remotes/tags/*");
    
    private static final BranchBinding SVN_TRUNK_REF = new BranchBinding("trunk:refs/remotes/svn/trunk");
    private static final BranchBinding SVN_BRANCHES_REF = new BranchBinding("branches/*:refs/remotes/svn/*");
    private static final BranchBinding STANDARD_TAGS_REF = new BranchBinding("tags/*:refs/tags/*");
    private static final BranchBinding COMPLIANT_TAGS_REF = new BranchBinding("tags/*:refs/remote-tags/svn/*");
    
    /**
     * Built from the same spec string as SVN_TRUNK_REF.
     */
    private static final BranchBinding SVN_TRUNK_ALT_REF = new BranchBinding("trunk:refs/remotes/svn/trunk");
    private static final BranchBinding SVN_BRANCHES_NS_REF = new BranchBinding("branches/*:refs/remotes/svn/branches/*");
    private static final BranchBinding SVN_TAGS_NS_REF = new BranchBinding("tags/*:refs/remote-tags/svn/tags/*");

    public static final SvnBranchLayout STANDARD = new SvnBranchLayout(
            TRUNK_REF,
            BRANCHES_REF,
            TAGS_REF);

    public static final SvnBranchLayout STANDARD_TAGS = new SvnBranchLayout(
            TRUNK_REF,
            BRANCHES_REF,
            STANDARD_TAGS_REF);
    
    public static final SvnBranchLayout COMPLIANT = new SvnBranchLayout(
            SVN_TRUNK_REF,
            SVN_BRANCHES_REF,
            COMPLIANT_TAGS_REF);
    
    /**
     * Layout with a single binding and no branches or tags; SvnRemoteResolver.resolveBase builds
     * its settings with it.
     */
    public static final SvnBranchLayout INITIAL = new SvnBranchLayout(
            GIT_SVN_REF,
            null,
            null);

    public static final SvnBranchLayout SVN_REMOTES = new SvnBranchLayout(
            SVN_TRUNK_ALT_REF,
            SVN_BRANCHES_NS_REF,
            SVN_TAGS_NS_REF);
    
    /**
     * Leading slashes are stripped so that both URL paths join with binding paths in the same way.
     */
    public static boolean isSameBranchLayout(@NotNull RepositoryUrl url,
                                             @NotNull SvnBranchLayout layout,
                                             @NotNull RepositoryUrl otherUrl,
                                             @NotNull SvnBranchLayout otherLayout) {
        return containsAllBranches(
                PathUtils.stripLeadingSlash(url.getPath()),
                layout,
                PathUtils.stripLeadingSlash(otherUrl.getPath()),
                otherLayout);
    }
    
    /**
     * True when every binding of otherLayout, placed under otherRepositoryPath, is matched by at
     * least one binding of layout under repositoryPath. The check runs one way only, and an
     * otherLayout with no bindings gives true. layout's joined path is passed first to
     * matchesSegmentsWithStar.
     */
    public static boolean containsAllBranches(String repositoryPath,
                                              SvnBranchLayout layout, 
                                              String otherRepositoryPath, 
                                              SvnBranchLayout otherLayout) {
        final Collection<BranchBinding> bindings = layout.getAllRefSpecs();
        final Collection<BranchBinding> otherBindings = otherLayout.getAllRefSpecs();
        for (final BranchBinding otherPath : otherBindings) {
            final String relativePath = PathUtils.joinPath(otherRepositoryPath, otherPath.getSvnPath());
            boolean matches = false;
            for (final BranchBinding branchBinding : bindings) {
                final String absolutePath = PathUtils.joinPath(repositoryPath, branchBinding.getSvnPath());
                if (PathUtils.matchesSegmentsWithStar(absolutePath, relativePath)) {
                    matches = true;
                    break;
                }
            }
            if (!matches) {
                return false;
            }
        }
        return true;
    }

    protected final BranchBinding trunk;
    protected final BranchBinding branches;
    protected final BranchBinding tags;
    /**
     * Kept as given, possibly null, for equals, hashCode and getExtraBranches; allRefSpecs holds
     * the merged list.
     */
    protected final List extraBranches;
    /**
     * Order is trunk, branches, tags, then extras. It decides the trie indexes, NodeComparator's
     * tie-breaks and the scan order of lookupBranchByName.
     */
    protected final List allRefSpecs;
    protected final List excludedBranches;
    protected final BranchMatcher matcher;

    public SvnBranchLayout(@Nullable BranchBinding trunk, 
                           @Nullable BranchBinding branches, 
                           @Nullable BranchBinding tags) {
        this(trunk, branches, tags, null);
    }
    
    public SvnBranchLayout(@Nullable BranchBinding trunk, 
                           @Nullable BranchBinding branches, 
                           @Nullable BranchBinding tags,
                           @Nullable List extraBranches) {
        this(trunk, branches, tags, extraBranches, null);
        
    }

    public SvnBranchLayout(@Nullable BranchBinding trunk, 
                           @Nullable BranchBinding branches, 
                           @Nullable BranchBinding tags,
                           @Nullable List extraBranches, 
                           @Nullable List excludedBranches) {
        this.trunk = trunk;
        this.branches = branches;
        this.tags = tags;
        this.extraBranches = extraBranches;
        this.allRefSpecs = new ArrayList(3);

        if (trunk != null) {
            this.allRefSpecs.add(trunk);
        }

        if (branches != null) {
            this.allRefSpecs.add(branches);
        }

        if (tags != null) {
            this.allRefSpecs.add(tags);
        }

        if (extraBranches != null) {
            this.allRefSpecs.addAll(extraBranches);
        }
        
        // Normalized so that isExcludedBranch and getExcludedBranches never see null.
        this.excludedBranches = excludedBranches == null ? Collections.emptyList() : excludedBranches;
        // Built last because buildIndex reads allRefSpecs. The index is not rebuilt if the list
        // returned by getAllRefSpecs is changed later.
        this.matcher = new BranchMatcher(this);
        matcher.buildIndex();
    }

    @SneakyThrows
    public void validateBranchBindings() {
        final BranchBinding[] pair = findConflictingPair();
        if (pair != null) {
            throw new CommitWalkException(
                    "Cannot parse repository config: branch bindings " + pair[0] + " and " + pair[1] + " intersect");
        }
    }

    @Override
    public boolean equals(Object o) {
        // Comparing getClass means an instance of a subclass never equals one of the base class.
        if (o != null && o.getClass() == this.getClass()) {
            SvnBranchLayout other = (SvnBranchLayout) o;
            return CompareUtils.a(this.trunk, other.trunk) 
                    && CompareUtils.a(this.branches, other.branches) 
                    && CompareUtils.a(this.tags, other.tags) 
                    && CompareUtils.a(this.extraBranches, other.extraBranches)
                    && CompareUtils.a(this.allRefSpecs, other.allRefSpecs)
                    && CompareUtils.a(this.excludedBranches, other.excludedBranches);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // XOR of the field hashes; equal layouts have equal fields and so hash alike.
        int result = 0;
        result ^= this.trunk != null ? this.trunk.hashCode() : 0;
        result ^= this.branches != null ? this.branches.hashCode() : 0;
        result ^= this.tags != null ? this.tags.hashCode() : 0;
        result ^= this.extraBranches != null ? this.extraBranches.hashCode() : 0;
        result ^= this.allRefSpecs != null ? this.allRefSpecs.hashCode() : 0;
        result ^= this.excludedBranches != null ? this.excludedBranches.hashCode() : 0;
        return result;
    }
    
    public @Nullable BranchBinding getTrunk() {
        return this.trunk;
    }

    public @Nullable BranchBinding getBranches() {
        return this.branches;
    }

    public @Nullable BranchBinding getTags() {
        return this.tags;
    }
    
    public @Nullable List getExtraBranches() {
        return this.extraBranches;
    }
    
    public @NotNull List getExcludedBranches() {
        return this.excludedBranches;
    }

    public @NotNull List getAllRefSpecs() {
        return this.allRefSpecs;
    }

    /**
     * Keeps the match only if the binding's Git reference maps back to an equal binding, so a path
     * the two directions resolve differently gives null.
     */
    public @Nullable BranchBinding findBranchByRef(String svnPath) {
        final BranchBinding binding = this.lookupBranchByRef(svnPath);
        if (binding == null) {
            return null;
        } else {
            final BranchBinding roundTripped = this.lookupBranchByPath(binding.getGitReference());
            return binding.equals(roundTripped) ? binding : null;
        }
    }

    /**
     * Same as findBranchByRef.
     */
    public @Nullable BranchBinding findBranch(String svnPath) {
        return findBranchByRef(svnPath);
    }

    /**
     * Same as findEnclosingBranch.
     */
    public @Nullable BranchBinding findBinding(String svnPath) {
        return findEnclosingBranch(svnPath);
    }

    /**
     * Same as getBranches.
     */
    public @Nullable BranchBinding getBranchBinding() {
        return getBranches();
    }

    /**
     * Reverse round trip: Git reference to binding, then the binding's SVN path back to an equal
     * binding.
     */
    public @Nullable BranchBinding findBranchByPath(Branch path) {
        final BranchBinding binding = this.lookupBranchByPath(path);
        if (binding == null) {
            return null;
        } else {
            final BranchBinding roundTripped = this.lookupBranchByRef(binding.getSvnPath());
            return binding.equals(roundTripped) ? binding : null;
        }
    }

    /**
     * The name lookup scans bindings in list order, and the result must also survive the Git
     * reference round trip.
     */
    public @Nullable BranchBinding findBranchByName(@NotNull String branchName) {
        final BranchBinding binding = this.lookupBranchByName(branchName);
        if (binding == null) {
            return null;
        } else {
            final BranchBinding roundTripped = this.lookupBranchByPath(binding.getGitReference());
            return binding.equals(roundTripped) ? binding : null;
        }
    }

    /**
     * Tries ref, then each parent given by PathUtils.parentOf. The empty path is itself tried
     * before giving up, so a binding at the repository root can still match. The loop ends only
     * once parentOf yields an empty string.
     */
    public @Nullable BranchBinding findEnclosingBranch(String ref) {
        String result = ref;

        do {
            final BranchBinding match = this.findBranchByRef(result);
            if (match != null) {
                return match;
            }

            if (result.length() == 0) {
                return null;
            }

            result = PathUtils.parentOf(result);
        } while (true);
    }

    /**
     * Checks.check rejects refs that have no binding. For segments a, b, c it tries c, then b
     * joined before it, then a joined before that. It returns the first name whose binding's SVN
     * path equals branchRef, or the whole ref if none does.
     */
    public @NotNull String getBranchNameForRef(@NotNull String branchRef) {
        final BranchBinding branch = this.findBranchByRef(branchRef);
        Checks.check(branch != null, "SVN branch " + branchRef + " contradicts the layout " + this.toString());
        
        final Iterable<String> segments = PathUtils.segmentsOf(branchRef);
        final Iterator<String> iterator = segments.iterator();
        final LinkedList<String> reversed = new LinkedList<>();
        while (iterator.hasNext()) {
            final String segment = iterator.next();
            // Inserting at index 0 reverses the segments, so the loop starts from the last one.
            reversed.add(0, segment);
        }

        String result = "";

        // builds the name from the last segment backwards until it maps to the same SVN path
        for (final String segment : reversed) {
            result = PathUtils.joinPath(segment, result);
            final BranchBinding match = findBranchByName(result);
            if (match == null || !branchRef.equals(match.getSvnPath())) {
                continue;
            }

            return result;
        }

        return branchRef;
    }
    
    /**
     * Returns the first pair from findIntersectingPairs, or null when there are none.
     */
    public @Nullable BranchBinding[] findConflictingPair() {
        final List<BranchBinding[]> pairs = findIntersectingPairs();
        return pairs.size() == 0 ? null : pairs.get(0);
    }
    
    /**
     * For each binding A, scans B from the start of the list until it reaches A itself by
     * identity, so each unordered pair is tested once, with B before A. A pair is kept when
     * COMPARATOR ranks the two equal and overlaps is true, unless either one equals the trunk
     * binding.
     */
    public @NotNull List<BranchBinding[]> findIntersectingPairs() {
        final List result = new ArrayList<>();
        final BranchBinding trunk = this.getTrunk();
        final List refSpecs = this.getAllRefSpecs();
        final Iterator iterate1 = refSpecs.iterator();
        
        outer:
        
        while (true) {
            Iterator iterate2;
            while (iterate1.hasNext()) {
                final BranchBinding pathA = (BranchBinding) iterate1.next();
                iterate2 = refSpecs.iterator();
                
                while (true) {
                    BranchBinding pathB;
                    while (true) {
                        if (!iterate2.hasNext()) {
                            // Reaching the end of the list, or A itself, moves on to the next A.
                            continue outer;
                        }

                        pathB = (BranchBinding)iterate2.next();
                        if (pathA == pathB) {
                            continue outer;
                        }

                        if (BranchBinding.COMPARATOR.compare(pathA, pathB) == 0 
                                && BranchBinding.overlaps(pathA, pathB)) {
                            if (trunk != null) {
                                if (trunk.equals(pathA) || trunk.equals(pathB)) {
                                    // A pair involving trunk is skipped and the scan of B goes on.
                                    continue;
                                }
                            }
                            break;
                        }
                    }
                    
                    final BranchBinding[] pair = new BranchBinding[]{pathA, pathB};
                    // After adding, the inner loop keeps scanning B for more conflicts with the
                    // same A.
                    result.add(pair);
                  
                }
            }

            return result;
        }
    }
    
    public boolean isWithinLayout(@NotNull String path, boolean fromStart) {
        return matchesBranchPattern(path, fromStart);
    }

    /**
     * True if any binding's SVN path matches per PathUtils.matchesSegments with the given
     * fromStart flag; with no bindings it gives false.
     */
    public boolean matchesBranchPattern(@NotNull String pattern, boolean fromStart) {
        final List bindings = this.getAllRefSpecs();
        final Iterator iterate1 = bindings.iterator();
        
        BranchBinding branchBinding;
        do {
            if (!iterate1.hasNext()) {
                return false;
            }

            branchBinding = (BranchBinding)iterate1.next();
        } while (!PathUtils.matchesSegments(branchBinding.getSvnPath(), pattern, fromStart));

        return true;
    }
    
    /**
     * True only for a single non-wildcard binding; get(0) is reached when the size is 0 or 1, so
     * at least one binding is needed.
     */
    public boolean isSingleBranchLayout() {
        final List refs = this.getAllRefSpecs();
        if (refs.size() > 1) {
            return false;
        } else {
            return !((BranchBinding)refs.get(0)).isWildcard();
        }
    }
    
    @Override
    public String toString() {
        // Preset names are chosen by identity, so an equal but separate layout, or SVN_REMOTES,
        // prints its config string.
        return STANDARD == this ? "standard" 
                : (COMPLIANT == this ? "compliant"
                : (INITIAL == this ? "initial"
                : (STANDARD_TAGS == this ? "standard-tags"
                : this.toConfigString())));
    }

    /**
     * Writes each binding's toString followed by ';', then one "excludedBranches=" entry ending in
     * ';' per excluded path; with neither it returns an empty string.
     */
    public String toConfigString() {
        final StringBuilder builder = new StringBuilder();
        final Iterator iterate1 = this.allRefSpecs.iterator();
        
        Iterator<String> iterate2;
        while (iterate1.hasNext()) {
            final BranchBinding binding = (BranchBinding) iterate1.next();
            builder.append(binding);
            builder.append(';');
        }

        if (excludedBranches != null) {
            iterate2 = excludedBranches.iterator();
            while (iterate2.hasNext()) {
                final String excluded = iterate2.next();
                builder.append("excludedBranches=");
                builder.append(excluded);
                builder.append(';');
            }
        }
        
        return builder.toString();
    }

    /**
     * Tries the matcher's candidates in sorted order and keeps the first one rebindSvnPath
     * accepts. If that result is excluded it returns null and does not try later candidates.
     */
    private @Nullable BranchBinding lookupBranchByRef(@NotNull String svnPath) {
        final Iterable<BranchBinding> branches = this.matcher.matchBranches(svnPath);
        BranchBinding result = null;
        Iterator iterator = branches.iterator();

        do {
            if (!iterator.hasNext()) {
                return null;
            }
            final BranchBinding binding = (BranchBinding) iterator.next();
            result = binding.rebindSvnPath(svnPath);
        } while (result == null);

        if (this.isExcludedBranch(result.getSvnPath())) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * Same as lookupBranchByRef but over the Git reference trie with matchGitReference; exclusion
     * is still checked on the SVN path.
     */
    private @Nullable BranchBinding lookupBranchByPath(Branch path) {
        final Iterable<BranchBinding> bindings = this.matcher.matchBranchesForPath(path);
        BranchBinding result = null;
        Iterator iterator = bindings.iterator();

        do {
            if (!iterator.hasNext()) {
                return null;
            }

            final BranchBinding binding = (BranchBinding) iterator.next();
            result = binding.matchGitReference(path);
        } while (result == null);

        if (this.isExcludedBranch(result.getSvnPath())) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * Linear scan without the tries: the first binding whose bindSvnPath accepts the name wins,
     * and an excluded result ends the search with null.
     */
    private @Nullable BranchBinding lookupBranchByName(@NotNull String branchName) {
        for (final Iterator iterator = this.getAllRefSpecs().iterator(); iterator.hasNext(); ) {
            final BranchBinding binding = (BranchBinding) iterator.next();
            final BranchBinding result = binding.bindSvnPath(branchName);
            if (result != null) {
                if (this.isExcludedBranch(result.getSvnPath())) {
                    return null;
                }

                return result;
            }
        }

        return null;
    }

    /**
     * Each excluded entry is passed first to pathMatchesIgnoreCase, so case is ignored; an empty
     * exclusion list gives false.
     */
    private boolean isExcludedBranch(@NotNull String svnPath) {
        final List excludedBranches = this.getExcludedBranches();
        final Iterator iterator = excludedBranches.iterator();

        String excluded;
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            excluded = (String)iterator.next();
        } while (!BranchBinding.pathMatchesIgnoreCase(excluded, svnPath));

        return true;
    }
}
