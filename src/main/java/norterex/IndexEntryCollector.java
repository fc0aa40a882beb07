/*
 * Gathers the Index tree roots found for one path and answers entry lookups against them. setPath
 * starts a round and clears all state, addTree collects roots, and sortChildren turns several
 * roots into the children list, ordered case-sensitively by path. Until that list exists, lookups
 * go to the selected tree alone with exact names. Once it exists, they search every root with
 * names matched ignoring case.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IndexEntryCollector
{
	private static final IndexEntry[] EMPTY_TREES = new IndexEntry[0];

	private RepoPath path;

	@Nullable
	private IndexEntry tree;

	@Nullable
	private Set extraTrees;

	@Nullable
	private List children;

	@Nullable
	private IndexEntry[] entries;

	@NotNull
	public RepoPath getPath()
	{
		return path;
	}

	/**
	 * Gives the selected tree when links are resolved, or when it is a non-empty directory, a
	 * submodule or a symbolic link; otherwise null.
	 */
	@Nullable
	public IndexEntry findEntry(boolean resolveDirectoryLinks)
	{
		if (tree == null)
			return null;

		if (resolveDirectoryLinks || tree.getDirectoryContent() != null || tree.getLinkTarget() != null)
			return tree;

		return null;
	}

	@Nullable
	public IndexEntry findEntry(String subPath, boolean ignoreDirectoryLinks)
	{
		if (tree == null)
			return null;

		if (children == null)
		{
			final IndexEntry entry = tree.findEntry(subPath, ignoreDirectoryLinks, true);
			if (entry == null || entry.getData() == null)
				return null;
			return entry;
		}
		else
		{
			// Across several roots the path must match exactly one entry, so two matches such as
			// "a.txt" and "A.txt" give null.
			final List entries = findEntries(subPath, ignoreDirectoryLinks);
			if (entries.size() != 1)
				return null;
			final IndexEntry entry = (IndexEntry)entries.get(0);
			if (entry == null || entry.getData() == null)
				return null;
			return entry;
		}
	}

	@NotNull
	public List findEntries(String subPath, boolean ignoreDirectoryLinks)
	{
		if (tree == null)
			return Collections.emptyList();

		if (children == null)
		{
			if (tree.findEntries(subPath, ignoreDirectoryLinks).isEmpty())
				return Collections.emptyList();
			final List result = new ArrayList();
			for (Object i_entry : tree.findEntries(subPath, ignoreDirectoryLinks))
			{
				final IndexEntry entry = (IndexEntry)i_entry;
				// Directories have no data and are left out.
				if (entry.getData() != null)
					result.add(entry);
			}
			return result;
		}
		else
		{
			final List result = new ArrayList();
			for (Object root : children)
			{
				final List entries = ((IndexEntry)root).findEntries(subPath, ignoreDirectoryLinks);
				for (Object i_entry : entries)
				{
					final IndexEntry e = (IndexEntry)i_entry;
					if (e.getData() != null)
						result.add(e);
				}
			}
			return result;
		}
	}

	@Nullable
	public List getChildren()
	{
		return children != null ? new ArrayList(children) : null;
	}

	public void addTree(IndexEntry tree, boolean select)
	{
		// The first tree is only selected; a second one starts the set holding both, and the set
		// keeps a tree added twice only once.
		if (this.tree == null)
		{
			this.tree = tree;
			return;
		}

		if (extraTrees == null)
		{
			extraTrees = new HashSet();
			extraTrees.add(this.tree);
		}

		extraTrees.add(tree);

		if (select)
			this.tree = tree;
	}

	public IndexEntry[] getEntries()
	{
		// Cached until the next setPath, so later addTree or sortChildren calls do not change the
		// result.
		if (entries == null)
		{
			if (tree != null && children == null)
			{
				entries = tree.getEntries();
			}
			else if (children != null)
			{
				final List result = new ArrayList();
				for (Object tree : children)
				{
					final IndexEntry[] childEntries = ((IndexEntry)tree).getEntries();
					result.addAll(Arrays.asList(childEntries));
				}
				final int size = result.size();
				entries = (IndexEntry[])Assertions.assertNotNull(result).toArray(new IndexEntry[size]);
			}
			else
			{
				entries = EMPTY_TREES;
			}
		}
		return entries;
	}

	void setPath(@NotNull RepoPath path)
	{
		this.path = path;
		this.tree = null;
		this.extraTrees = null;
		this.children = null;
		this.entries = null;
	}

	void sortChildren()
	{
		// With a single tree, children stays null and lookups keep using that tree.
		if (extraTrees != null)
		{
			this.children = CollectionUtils.toSortedList(extraTrees, (Comparator<IndexEntry>)(left, right) -> PathOrder.CASE_SENSITIVE.compare(left.getPath(), right.getPath()));
		}
	}
}
