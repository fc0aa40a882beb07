/*
 * Holds a snapshot of a repository's changed files, mapping each path to one State. The snapshot
 * comes from JGit's status command, from a diff between a commit and another commit or the working
 * tree, or from merging a partial rescan into an earlier snapshot. pairRenames can then join a
 * removed or missing file with an added or untracked one into one RENAMED entry, first by
 * identical blob ids and then by content similarity through RenameCollector. Each build opens the
 * repository with Git.open and closes it before returning. A tree keeps the settings it was paired
 * with, so rescan pairs renames the same way.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.StatusCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.SimilarityIndex;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.FileTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilterGroup;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The working tree state a log window shows for a repository: its changed files by path, as git
 * status reports them, or the files changed between two commits.
 */
final class StatusWorkingTree implements WorkingTree {

    /**
     * RENAMED is set only by rename pairing; the other constants mirror JGit's status categories
     * and diff change kinds.
     */
    enum State {
        ADDED, CHANGED, MODIFIED, MISSING, REMOVED, UNTRACKED, CONFLICTING, RENAMED
    }

    @NotNull
    private final Path root;
    /**
     * A read-only view over the map handed to the constructor, so later writes to that backing
     * map, such as those pairRenames makes, still show through it.
     */
    @NotNull
    private final Map<RepoPath, State> entries;
    /** The source of each renamed entry, by its path. */
    @NotNull
    private final Map<RepoPath, RepoPath> renamedFrom = new HashMap<>();
    /** The settings by which the scans of this tree pair renames; null for none. */
    @Nullable
    private ScanSettings settings;

    private StatusWorkingTree(@NotNull Path root, @NotNull Map<RepoPath, State> entries) {
        this.root = root;
        this.entries = Collections.unmodifiableMap(entries);
    }

    /** A tree with no changes, for a repository that was not scanned yet. */
    @NotNull
    static StatusWorkingTree empty(@NotNull Path root) {
        // settings stay null here, so a rescan of this tree pairs no renames.
        return new StatusWorkingTree(root, new LinkedHashMap<>());
    }

    /** Scans the status of the working tree below the scopes; a root scope covers everything. */
    @NotNull
    static StatusWorkingTree scan(@NotNull Path root, @NotNull Collection scopes, @NotNull ProgressMonitor monitor)
            throws OperationFailedException {
        final Map<RepoPath, State> entries = new LinkedHashMap<>();
        scanInto(root, scopes, monitor, entries);
        return new StatusWorkingTree(root, entries);
    }

    /** The same, with renames paired as the scan settings ask. */
    @NotNull
    static StatusWorkingTree scan(@NotNull Path root, @NotNull Collection scopes, @NotNull ScanSettings settings,
                                  @NotNull ProgressMonitor monitor) throws OperationFailedException {
        // The scan itself runs without pairing; pairRenames then works on its result and records
        // the settings for later rescans.
        return scan(root, scopes, monitor).pairRenames(settings);
    }

    /**
     * The files changed between the first commit and the second one, or the working tree when the
     * second is null; without a first commit this is the status of the working tree.
     */
    @NotNull
    static StatusWorkingTree compare(@NotNull Path root, @Nullable CommitId first, @Nullable CommitId second,
                                     @NotNull Collection scopes, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        // Without a first commit the second one is ignored, and the result is a plain status scan
        // with no rename pairing.
        if (first == null) {
            return scan(root, scopes, monitor);
        }
        final Map<RepoPath, State> entries = new LinkedHashMap<>();
        monitor.setText("Comparing " + CommitIdFormat.shorten(first));
        try (Git git = Git.open(root.toFile())) {
            final Repository repository = git.getRepository();
            try (ObjectReader reader = repository.newObjectReader()) {
                // Both iterators read through the same reader, which must stay open until the diff
                // has run.
                final AbstractTreeIterator oldTree = treeOf(repository, reader, first);
                // A null second commit compares against the files on disk through
                // FileTreeIterator.
                final AbstractTreeIterator newTree = second != null
                        ? treeOf(repository, reader, second)
                        : new FileTreeIterator(repository);
                final List<DiffEntry> diffs = git.diff()
                        .setOldTree(oldTree)
                        .setNewTree(newTree)
                        .setPathFilter(filterOf(scopes))
                        .call();
                for (DiffEntry diff : diffs) {
                    // Each change is recorded by the path that exists on its side: an addition by
                    // its new path, a deletion by its old path.
                    switch (diff.getChangeType()) {
                        case ADD:
                            entries.put(RepoPath.fromRelative(diff.getNewPath()), State.ADDED);
                            break;
                        case DELETE:
                            entries.put(RepoPath.fromRelative(diff.getOldPath()), State.REMOVED);
                            break;
                        // Any other change type, such as a modification, is stored under its new
                        // path as CHANGED.
                        default:
                            entries.put(RepoPath.fromRelative(diff.getNewPath()), State.CHANGED);
                            break;
                    }
                }
            }
        } catch (IOException | GitAPIException e) {
            throw new OperationFailedException(e.getMessage(), e);
        }
        return new StatusWorkingTree(root, entries);
    }

    @NotNull
    Path getRoot() {
        return root;
    }

    @NotNull
    Map<RepoPath, State> getEntries() {
        return entries;
    }

    /** The path a renamed entry was renamed from, else null. */
    @Nullable
    RepoPath getRenamedFrom(@NotNull RepoPath path) {
        // Filled only by rename pairing and carried over by rescan; null for every path that is
        // not RENAMED.
        return renamedFrom.get(path);
    }

    /**
     * This tree with each added file whose content a removed file had in HEAD as one renamed entry,
     * and, with untrackedMissing, each untracked file whose content a missing file has in the index.
     */
    @NotNull
    private StatusWorkingTree pairRenames(@Nullable ScanSettings settings) throws OperationFailedException {
        // The settings are recorded on this tree even when pairing is off, so a later rescan of it
        // uses the same mode.
        this.settings = settings;
        final RenameDetectionMode mode = settings != null ? settings.getRenameDetectionMode().getMode() : RenameDetectionMode.off;
        // With pairing off, the tree itself is returned and no copy is made.
        if (mode == RenameDetectionMode.off) {
            return this;
        }
        // Pairing edits a copy: the loops below iterate this tree's unchanged entries while
        // writing to paired.
        final Map<RepoPath, State> paired = new LinkedHashMap<>(entries);
        // result wraps paired itself, so the removals and RENAMED entries written to paired below
        // appear in result's entries.
        final StatusWorkingTree result = new StatusWorkingTree(root, paired);
        result.settings = settings;
        result.renamedFrom.putAll(renamedFrom);
        try (Git git = Git.open(root.toFile())) {
            final Repository repository = git.getRepository();
            // The index supplies the blob ids of added and missing files; HEAD's tree supplies
            // those of removed ones.
            final DirCache index = repository.readDirCache();
            // Resolves to null in a repository without commits, and then no removed file becomes a
            // rename source.
            final ObjectId head = repository.resolve(Constants.HEAD + "^{tree}");
            // Keyed by blob id, so an added file's index id finds its source in one lookup; of two
            // removed files with the same content, only the one put last stays a candidate.
            final Map<ObjectId, RepoPath> removed = new HashMap<>();
            final Map<ObjectId, RepoPath> missing = new HashMap<>();
            for (Map.Entry<RepoPath, State> entry : entries.entrySet()) {
                final String path = entry.getKey().getUnrootedPath();
                if (entry.getValue() == State.REMOVED && head != null) {
                    // forPath returns null when the path is not in HEAD's tree, which leaves that
                    // entry out of the candidates.
                    try (TreeWalk walk = TreeWalk.forPath(repository, path, head)) {
                        if (walk != null) {
                            removed.put(walk.getObjectId(0), entry.getKey());
                        }
                    }
                } else if (entry.getValue() == State.MISSING && mode == RenameDetectionMode.untrackedMissing && index.getEntry(path) != null) {
                    missing.put(index.getEntry(path).getObjectId(), entry.getKey());
                }
            }
            // Exact pairing: a target matches when its content has the very blob id of a source.
            for (Map.Entry<RepoPath, State> entry : entries.entrySet()) {
                final String path = entry.getKey().getUnrootedPath();
                RepoPath source = null;
                if (entry.getValue() == State.ADDED && index.getEntry(path) != null) {
                    // remove() takes the source out, so it pairs with at most one target and only
                    // unmatched sources reach pairSimilar.
                    source = removed.remove(index.getEntry(path).getObjectId());
                } else if (entry.getValue() == State.UNTRACKED && !missing.isEmpty() && Files.isRegularFile(root.resolve(path))) {
                    // Hashes the whole file's bytes as a git blob, which gives the id the index
                    // would hold for identical content without writing any object.
                    source = missing.remove(new ObjectInserter.Formatter().idFor(Constants.OBJ_BLOB, Files.readAllBytes(root.resolve(path))));
                }
                if (source != null) {
                    // The source entry disappears and the target takes its place, e.g. removed
                    // a.txt plus added b.txt with the same blob become one entry, b.txt renamed
                    // from a.txt.
                    paired.remove(source);
                    paired.put(entry.getKey(), State.RENAMED);
                    result.renamedFrom.put(entry.getKey(), source);
                }
            }
            // the others by the similarity of their contents, as the Files views pair them
            pairSimilar(result, paired, repository, removed, State.ADDED,
                        path -> index.getEntry(path) != null ? repository.open(index.getEntry(path).getObjectId()) : null);
            // Untracked files have no blob yet, so their content is loaded from disk into memory;
            // the ADDED call above reads staged content from the index instead.
            pairSimilar(result, paired, repository, missing, State.UNTRACKED, path -> Files.isRegularFile(root.resolve(path))
                        ? new ObjectLoader.SmallObject(Constants.OBJ_BLOB, Files.readAllBytes(root.resolve(path))) : null);
        } catch (IOException e) {
            throw new OperationFailedException(e.getMessage(), e);
        }
        return result;
    }

    /** The content of a file of the tree by its path, null if it has none. */
    private interface ContentOf {
        /**
         * Returns null when there is nothing to compare, such as an added path without an index
         * entry or an untracked path that is not a regular file; such targets are skipped.
         */
        @Nullable
        ObjectLoader open(@NotNull String path) throws IOException;
    }

    /**
     * Pairs the sources left (content id to path) with the entries of the state left by the similarity of their
     * contents, as RenameCollector pairs them, at git's default similarity of 50%.
     */
    private static void pairSimilar(@NotNull StatusWorkingTree result, @NotNull Map<RepoPath, State> paired, @NotNull Repository repository,
                                    @NotNull Map<ObjectId, RepoPath> sources, @NotNull State state, @NotNull ContentOf content) throws IOException {
        // Nothing to pair when exact matching used up every source or none were collected.
        if (sources.isEmpty()) {
            return;
        }
        // The path lists and similarity-index lists are filled in step, so one position refers to
        // the same file in both, as the pair indexes below expect.
        final List<RepoPath> sourcePaths = new ArrayList<>();
        final List<SimilarityIndex> sourceIndexes = new ArrayList<>();
        for (Map.Entry<ObjectId, RepoPath> source : sources.entrySet()) {
            sourcePaths.add(source.getValue());
            // Source content is read from the object database by blob id, which comes from HEAD
            // for removed files and from the index for missing ones.
            sourceIndexes.add(RenameCollector.similarityIndex(repository.open(source.getKey())));
        }
        final List<RepoPath> targets = new ArrayList<>();
        final List<SimilarityIndex> targetIndexes = new ArrayList<>();
        // Only entries still in the given state qualify; targets already paired exactly are now
        // RENAMED and so skipped.
        for (Map.Entry<RepoPath, State> entry : paired.entrySet()) {
            final ObjectLoader loader = entry.getValue() == state ? content.open(entry.getKey().getUnrootedPath()) : null;
            if (loader != null) {
                targets.add(entry.getKey());
                targetIndexes.add(RenameCollector.similarityIndex(loader));
            }
        }
        // Each pair names a source by its element at position 1 and a target by its element at
        // position 2, both indexes into the lists above.
        for (int[] pair : RenameCollector.pairSimilar(sourceIndexes, targetIndexes, 50)) {
            paired.remove(sourcePaths.get(pair[1]));
            paired.put(targets.get(pair[2]), State.RENAMED);
            result.renamedFrom.put(targets.get(pair[2]), sourcePaths.get(pair[1]));
        }
    }

    /** This tree with the entries below the paths scanned again, renames paired as its settings ask. */
    @NotNull
    StatusWorkingTree rescan(@NotNull Collection paths, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        // Only the given paths are scanned again; everything else comes from this tree.
        final Map<RepoPath, State> rescanned = new LinkedHashMap<>();
        scanInto(root, paths, monitor, rescanned);
        final Map<RepoPath, State> merged = new LinkedHashMap<>();
        for (Map.Entry<RepoPath, State> entry : entries.entrySet()) {
            // An old entry is dropped when a scope's path is a strict prefix of it, since the
            // rescan reports its current state or its absence; every other entry is kept as it
            // was.
            if (!isCovered(entry.getKey(), paths)) {
                merged.put(entry.getKey(), entry.getValue());
            }
        }
        // Rescanned entries replace kept ones with the same path.
        merged.putAll(rescanned);
        final StatusWorkingTree tree = new StatusWorkingTree(root, merged);
        // A rename link survives only where the merged entry is still RENAMED; git status never
        // reports RENAMED, so rescanned paths lose their links and get paired afresh below.
        for (Map.Entry<RepoPath, RepoPath> entry : renamedFrom.entrySet()) {
            if (merged.get(entry.getKey()) == State.RENAMED) {
                tree.renamedFrom.put(entry.getKey(), entry.getValue());
            }
        }
        return tree.pairRenames(settings);
    }

    /**
     * Fills the caller's map instead of returning one, so scan and rescan each choose the map they
     * merge into.
     */
    private static void scanInto(@NotNull Path root, @NotNull Collection scopes, @NotNull ProgressMonitor monitor,
                                 @NotNull Map<RepoPath, State> entries) throws OperationFailedException {
        monitor.setText("Scanning " + root);
        try (Git git = Git.open(root.toFile())) {
            final StatusCommand command = git.status();
            // With no paths added, the status command covers the whole working tree, which is what
            // pathsOf yields for a root scope.
            for (String path : pathsOf(scopes)) {
                command.addPath(path);
            }
            final org.eclipse.jgit.api.Status status = command.call();
            // The order of these puts decides the state of a path listed in several categories.
            // The later put overwrites the earlier one but keeps its first position; e.g. a file
            // staged as added and then edited is in both added and modified, so it ends as
            // MODIFIED.
            put(entries, status.getAdded(), State.ADDED);
            put(entries, status.getChanged(), State.CHANGED);
            put(entries, status.getModified(), State.MODIFIED);
            put(entries, status.getMissing(), State.MISSING);
            put(entries, status.getRemoved(), State.REMOVED);
            put(entries, status.getUntracked(), State.UNTRACKED);
            put(entries, status.getConflicting(), State.CONFLICTING);
        } catch (IOException | GitAPIException e) {
            throw new OperationFailedException(e.getMessage(), e);
        }
    }

    private static void put(@NotNull Map<RepoPath, State> entries, @NotNull Collection<String> paths, @NotNull State state) {
        for (String path : paths) {
            entries.put(RepoPath.fromRelative(path), state);
        }
    }

    /** The scopes as repository-relative paths; empty when one of them is the root. */
    @NotNull
    private static List<String> pathsOf(@NotNull Collection scopes) {
        final List<String> paths = new ArrayList<>();
        for (Object scope : scopes) {
            // Each scope must be a PathChange; any other element fails with ClassCastException.
            final RepoPath path = ((PathChange) scope).getPath();
            if (path.isRoot()) {
                // A root scope covers everything, so the other scopes no longer matter; an empty
                // scope collection also yields an empty list, meaning the whole tree.
                return Collections.emptyList();
            }
            paths.add(path.getUnrootedPath());
        }
        return paths;
    }

    @NotNull
    private static TreeFilter filterOf(@NotNull Collection scopes) {
        final List<String> paths = pathsOf(scopes);
        // An empty list means no filter, matching the whole-tree meaning pathsOf gives it.
        return paths.isEmpty() ? TreeFilter.ALL : PathFilterGroup.createFromStrings(paths);
    }

    private static boolean isCovered(@NotNull RepoPath path, @NotNull Collection scopes) {
        for (Object scope : scopes) {
            if (((PathChange) scope).getPath().isStrictPrefixOf(path)) {
                return true;
            }
        }
        return false;
    }

    @NotNull
    private static AbstractTreeIterator treeOf(@NotNull Repository repository, @NotNull ObjectReader reader,
                                               @NotNull CommitId commit) throws IOException {
        // The commit's value must be a full hex id for ObjectId.fromString. The walk closes here,
        // but the returned parser reads through the caller's reader and works only while that
        // reader stays open.
        try (RevWalk walk = new RevWalk(reader)) {
            final ObjectId tree = walk.parseCommit(ObjectId.fromString(commit.getValue())).getTree();
            final CanonicalTreeParser parser = new CanonicalTreeParser();
            parser.reset(reader, tree);
            return parser;
        }
    }

    @Override
    public String toString() {
        return root + " (" + entries.size() + " changes)";
    }
}
