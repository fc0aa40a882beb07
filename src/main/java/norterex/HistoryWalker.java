/*
 * Walks commit history backwards from a set of (commit, path) start points and decides which
 * commits to report for those paths. Each commit's HistoryCommitInfo holds PathEntry records.
 * Processing a commit diffs each entry against every parent and copies the entry into that
 * parent's info, using the old path when a rename is detected. It then picks which parents to
 * follow according to HistoryMode, queues them by commit date, and hands the commit, its paths,
 * the followed parents and a changed flag to the callback. The walk ends when the queue empties or
 * the callback returns false.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.DateRevQueue;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevFlag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git change log generation algorithm.
 */
public class HistoryWalker
{
	static final AppLogger LOG = AppLoggers.get("norterex.log.core");
	private final HistoryMode mode;
	final HistoryCommitInfoFactory commitFactory;
	private final boolean detectRenames;
	private final boolean hideAdditions;

	public static RepoPath joinPath(String[] path)
	{
		final StringBuilder sb = new StringBuilder();
		for (String element : path)
		{
			if (sb.length() > 0)
				sb.append("/");
			sb.append(element);
		}
		return RepoPath.fromRelative(sb.toString());
	}

	public HistoryWalker(final HistoryMode mode, final HistoryCommitInfoFactory factory, final boolean detectRenames, final boolean hideAdditions)
	{
		this.mode = mode;
		commitFactory = factory;
		this.detectRenames = detectRenames;
		this.hideAdditions = hideAdditions;
	}

	public void walkCommits(@NotNull GitRepository repo, @NotNull Collection startRefs, @NotNull ProcessCallback callback, CancellableMonitor monitor) throws IOException
	{
		final TreeRenameDetector renameDetector = detectRenames ? TreeRenameDetector.create(repo) : null;

		// OwnedRevWalk makes parseCommit build CommitWrapper objects, which is what lets the casts
		// below succeed.
		final RevWalk walk = new OwnedRevWalk(this, repo.getObjectReader());
		final ObjectReader reader = walk.getObjectReader();
		// DateRevQueue hands out commits by commit time, newest first.
		final DateRevQueue queue = new DateRevQueue();

		// Each start ref's path is added before the duplicate check, so two refs on the same
		// commit track both paths while the commit is queued only once.
		final Set known = new HashSet();
		for (Object i_rev : startRefs)
		{
			final PathAtCommit startRef = (PathAtCommit)i_rev;
			final CommitId commitId = startRef.getCommitId();
			final CommitWrapper commit = (CommitWrapper)walk.parseCommit(ShaUtils.toObjectId(commitId));
			addUniqueEntry(commit.info, new PathEntry(startRef.getRef().getComponents()));

			final boolean added = known.add(commitId);
			if (!added)
				continue;

			queue.add(commit);
		}

		// A commit reached through several children is handled only on its first dequeue; later
		// copies from the queue are skipped.
		final RevFlag processed = walk.newFlag("processed");

		while (true)
		{
			monitor.checkCancelled();

			final CommitWrapper commit = (CommitWrapper)queue.next();
			if (commit == null)
				return;

			if (commit.has(processed))
				continue;
			commit.add(processed);
			final HistoryCommitInfo commitInfo = commit.info;
			final HistoryCommitInfo commitInfo2 = commitInfo;
			Assertions.assertTrue(commitInfo2.entries.length > 0);

			for (PathEntry entry : commitInfo2.entries)
			{
				// Entries that arrive without a flag, such as start paths and new or renamed
				// paths, are marked by whether the path exists at this commit.
				if (entry.changed == null)
					entry.changed = existsAt(entry, reader, commitInfo2);
			}

			final RevCommit[] parents = CommitParents.getParents(commit);

			final List next = new ArrayList();
			final boolean[] anyChanged = new boolean[parents.length];
			for (int n = 0; n < parents.length; ++n)
			{
				final CommitWrapper t_parent = (CommitWrapper)parents[n];
				final RevCommit parent = t_parent;

				// A parent whose tree is not loaded yet is parsed first, because the lookups and
				// rename detection below need its tree.
				if (parent.getTree() == null)
					walk.parseCommit(parent);

				for (PathEntry e : commitInfo2.entries)
				{
					final PathEntry pathEntry = findEntry(t_parent.info, e.path);
					final PathLookup commitLookup = new PathLookup(e, reader, commitInfo2);

					// If the parent does not yet track this path, a fresh entry is built;
					// addUniqueEntry stores it only if no entry with an equal path is already
					// there.
					PathEntry p = (pathEntry != null) ? pathEntry : new PathEntry(e.path);
					final PathLookup parentLookup = new PathLookup(p, reader, t_parent.info);
					// diffAt returns null when nothing differs, ADDITION when the path exists only
					// in this commit, DELETION when it exists only in the parent, and CHANGE
					// otherwise.
					final ChangeType changeType = diffAt(commitLookup, parentLookup, 0);
					anyChanged[n] |= changeType != null;
					if (changeType == ChangeType.ADDITION)
					{
						// Following a rename moves tracking to the parent's old path. Without a
						// rename, hideAdditions leaves the parent with no entry for this path.
						final String[] path1 = findRenamePath(e.path, commitInfo, t_parent.info, renameDetector);
						if (path1 != null)
						{
							p = new PathEntry(path1);
						}
						else if (hideAdditions)
						{
							p = null;
						}
					}
					else if (changeType == ChangeType.DELETION)
					{
						p.changed = true;
					}
					else
					{
						if (p.changed == null)
							p.changed = false;
						// Passes the child's flag down into the parent, so a change seen above is
						// remembered as history goes back. For example, if p.changed is null and
						// e.changed is true, p.changed becomes false and then true.
						p.changed = p.changed || e.changed;
					}

					if (p != null)
						addUniqueEntry(t_parent.info, p);
				}
			}

			boolean entriesChanged = false;
			for (PathEntry pathEntry : commitInfo2.entries)
				entriesChanged |= pathEntry.changed;

			boolean changed = false;
			// With one parent, or in FIRST_PARENT mode, only parent 0 is followed. A root commit
			// is reported when any of its entries changed.
			if (parents.length == 1 || mode == HistoryMode.FIRST_PARENT)
			{
				if (parents.length >= 1)
				{
					enqueueCommit(queue, parents, 0, next);
					changed |= anyChanged[0];
				}
				else
				{
					changed = entriesChanged;
				}
			}
			else if (parents.length > 1)
			{
				// Looks for exactly one non-first parent with no difference on any tracked path.
				// For parents [A,B,C] with anyChanged [true,false,true], B is chosen at index 1.
				// With [true,false,false], no parent is chosen.
				int parentIndex = -1;
				RevCommit mainParent = null;
				for (int n = 1; n < parents.length; ++n)
				{
					if (!anyChanged[n])
					{
						if (mainParent != null) // at least second not changed parent
						{
							mainParent = null;
							parentIndex = -1;
							break;
						}
						mainParent = parents[n];
						parentIndex = n;
					}
				}

				if (mode == HistoryMode.ALL_PARENTS)
				{
					for (int i = 0; i < parents.length; ++i)
					{
						// The value does not depend on i: it is true only when parent 0 differs
						// and a unique unchanged side parent exists.
						changed |= mainParent != null && anyChanged[0];
						enqueueCommit(queue, parents, i, next);
					}
				}
				else
				{
					// If the first parent is identical on every tracked path, only that line of
					// history is followed.
					if (!anyChanged[0])
					{
						enqueueCommit(queue, parents, 0, next);
					}
					else
					{
						if (mainParent != null)
						{
							if (mode == HistoryMode.KEEP_MERGES || mode == HistoryMode.KEEP_ALL_MERGES)
							{
								enqueueCommit(queue, parents, 0, next);
								changed = true;
							}
							if (parents[0] != mainParent)
								enqueueCommit(queue, parents, parentIndex, next);
						}
						else
						{
							// No unique unchanged side parent exists, so the merge itself is
							// reported and every parent is followed.
							changed = true;
							for (int i = 0; i < parents.length; ++i)
								enqueueCommit(queue, parents, i, next);
						}
					}
				}
			}

			final String[][] paths = new String[commitInfo2.entries.length][];
			for (int n = 0; n < commitInfo2.entries.length; ++n)
			{
				final PathEntry pathEntry = commitInfo2.entries[n];
				// The path arrays are copied, so the callback gets arrays that are separate from
				// the walker's PathEntry objects.
				paths[n] = Arrays.copyOf(pathEntry.path, pathEntry.path.length);
			}

			Assertions.assertTrue(new HashSet(next).size() == next.size());
			// A commit with no followed parents, such as a root or one whose parents track no
			// paths, is reported when any of its entries changed.
			if (next.size() == 0 && entriesChanged)
				changed = true;
			final boolean cont = callback.process(commitInfo, paths, next, changed);
			if (!cont)
				break;
		}
	}

	private void enqueueCommit(final DateRevQueue queue, final RevCommit[] parents, final int parentIndex, final List next)
	{
		final CommitWrapper parent = (CommitWrapper)parents[parentIndex];
		// A parent that tracks no paths, for example because hideAdditions dropped them all, is
		// neither queued nor passed on.
		if (parent.info.entries.length == 0)
			return;

		queue.add(parent);
		next.add(parent.info);
	}

	private static void addUniqueEntry(final HistoryCommitInfo info, final PathEntry entry)
	{
		// Entries are matched on equal path components. The first entry for a path is kept, and a
		// later one, together with its flag, is dropped.
		if (findEntry(info, entry.path) != null)
			return;

		final PathEntry[] newEntries = new PathEntry[info.entries.length + 1];
		System.arraycopy(info.entries, 0, newEntries, 0, info.entries.length);
		newEntries[newEntries.length - 1] = entry;
		info.entries = newEntries;
	}

	@Nullable
	private static PathEntry findEntry(final HistoryCommitInfo info, final String[] path)
	{
		for (PathEntry entry : info.entries)
			if (Arrays.equals(entry.path, path))
				return entry;
		return null;
	}

	/**
	 * Returns true only if every level of the lookup has a non-zero object id. A missing object is
	 * logged and counted as the path being absent.
	 */
	private static boolean existsAt(final PathEntry entry, final ObjectReader reader, final HistoryCommitInfo commitInfo)
	{
		try
		{
			final PathLookup commitEntry = new PathLookup(entry, reader, commitInfo);
			for (int level = 0; level < commitEntry.levels.length; ++level)
			{
				final ObjectId objectId = commitEntry.getObjectId(level);
				if (ObjectId.zeroId() == objectId)
					return false;
			}
			return true;
		}
		catch (MissingObjectException e)
		{
			LOG.error(e.getMessage());
			return false;
		}
	}

	@NotNull
	private static String readName(final CanonicalTreeParser childTree)
	{
		// getName writes the name starting at nameOffset, so the buffer covers offset plus length
		// and decoding starts at that offset as UTF-8.
		final int nameLength = childTree.getNameLength();
		final int nameOffset = childTree.getNameOffset();
		final byte[] nameBytes = new byte[nameOffset + nameLength];
		childTree.getName(nameBytes, nameOffset);
		return new String(nameBytes, nameOffset, nameLength, StandardCharsets.UTF_8);
	}

	/**
	 * Compares the two lookups one level at a time, recursing deeper. An equal id and file mode at
	 * any level means nothing differs below it. At the last level of either side, a zero id in the
	 * parent means ADDITION, a zero id in the commit means DELETION, and anything else means
	 * CHANGE. At an intermediate level where neither side is a tree, the path cannot differ
	 * deeper, so the result is null.
	 */
	@Nullable
	private static ChangeType diffAt(@NotNull PathLookup entry, @NotNull PathLookup entry2, int level)
	{
		Assertions.assertTrue(level < entry.levels.length && level < entry2.levels.length);
		try
		{
			final ObjectId objectId1 = entry.getObjectId(level);
			final ObjectId objectId2 = entry2.getObjectId(level);

			if (Objects.equals(objectId1, objectId2) && Objects.equals(entry.getFileMode(level), entry2.getFileMode(level)))
				return null;

			if (level == entry.levels.length - 1 || level == entry2.levels.length - 1)
			{
				if (ObjectId.zeroId() == objectId2)
					return ChangeType.ADDITION;
				if (ObjectId.zeroId() == objectId1)
					return ChangeType.DELETION;
				return ChangeType.CHANGE;
			}

			boolean tree1 = objectId1 != ObjectId.zeroId() ? Assertions.assertNotNull(entry).getFileMode(level) == FileMode.TREE : false;
			boolean tree2 = objectId2 != ObjectId.zeroId() ? Assertions.assertNotNull(entry2).getFileMode(level) == FileMode.TREE : false;
			if (!tree1 && !tree2)
				return null;
		}
		catch (MissingObjectException e)
		{
			LOG.error(e.getMessage());
			return null;
		}

		return diffAt(entry, entry2, level + 1);
	}

	@Nullable
	private static String[] findRenamePath(@NotNull String[] fromPath, @NotNull HistoryCommitInfo commit, @NotNull HistoryCommitInfo parent, @Nullable TreeRenameDetector detector)
	{
		if (detector == null)
			return null;
		final FileChange change = detector.detectRename(parent.commit.getTree(), commit.commit.getTree(), HistoryWalker.joinPath(fromPath));
		if (change == null)
			return null;

		return change.getOldPath().getComponents();
	}
}
