package norterex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Holds an array of ProvisionaryEntry values, each flagged as provisional or definite, with at
 * most one entry per subtree prefix. States come only from of, which wraps a single SubtreeOrigin,
 * or from merge, which combines two states prefix by prefix and sorts the result. merge hands back
 * one of its inputs whenever the result would be identical, so callers can detect change by
 * reference. getPrefixes collects the prefixes of the entries' nodes.
 */
class PrefixState implements PrefixProvider
{
	final ProvisionaryEntry[] entries;

	private PrefixState(ProvisionaryEntry[] entries)
	{
		this.entries = entries;
	}

	public static PrefixState of(SubtreeOrigin origin)
	{
		return new PrefixState(new ProvisionaryEntry[]{
				new ProvisionaryEntry(origin, false)
		});
	}

	@Nullable
	public static PrefixState merge(@Nullable PrefixState s1, @Nullable PrefixState s2, boolean provisionary1, boolean provisionary2)
	{
		// Identical inputs, including two nulls, come back unchanged whatever the flags say.
		if (s1 == s2)
		{
			// Late change or not, all that matters is that the merged content was the same
			return s1;
		}
		else if (s1 == null)
		{
			final ProvisionaryEntry[] entries = s2.entries;
			// With s1 absent, s2's entries take provisionary1 as their flag; withFlags returns the
			// same array when no entry would change.
			final ProvisionaryEntry[] replacement = withFlags(entries, provisionary1);
			if (replacement == entries)
			{
				// Allow identity change check above
				return s2;
			}
			return new PrefixState(replacement);
		}
		else if (s2 == null)
		{
			Checks.checkNotNull(s1);
			return s1;
		}

		final Map<RepoPath, ProvisionaryEntry> merged = new HashMap<>();
		for (ProvisionaryEntry entry : s1.entries)
		{
			merged.put(entry.node.getPrefix(), entry);
		}
		for (ProvisionaryEntry entry : s2.entries)
		{
			entry = withFlag(entry, provisionary1);
			final ProvisionaryEntry existing = merged.get(entry.node.getPrefix());
			// An entry from s2 wins when provisionary2 is set, when s1 had no entry for that
			// prefix, or when it replaces a provisional entry with a definite one; otherwise s1's
			// entry stays.
			if (provisionary2 || existing == null || (existing.provisionary && !entry.provisionary))
			{
				merged.put(entry.node.getPrefix(), entry);
			}
		}

		// Sorting by prefix gives an order that does not depend on HashMap iteration.
		final List<RepoPath> keys = CollectionUtils.sorted(merged.keySet(), PathOrder.CASE_SENSITIVE);
		final ProvisionaryEntry[] array = new ProvisionaryEntry[keys.size()];
		for (int i = 0; i < keys.size(); i++)
		{
			array[i] = merged.get(keys.get(i));
		}

		return new PrefixState(array);
	}

	@Override
	public Set getPrefixes()
	{
		final Set<RepoPath> paths = new HashSet<>();
		for (ProvisionaryEntry entry : this.entries)
		{
			paths.add(entry.node.getPrefix());
		}
		return paths;
	}

	@Override
	public String toString()
	{
		return Arrays.toString(entries);
	}

	private static ProvisionaryEntry[] withFlags(ProvisionaryEntry[] array, boolean provisionary)
	{
		{
			// anyFlipped stays true only when every entry already carries the requested flag, and
			// also for an empty array; the input array is then returned as is.
			boolean anyFlipped = true;
			for (ProvisionaryEntry provisionaryMapping : array)
			{
				anyFlipped &= (provisionaryMapping.provisionary == provisionary);
			}
			if (anyFlipped)
			{
				return array;
			}
		}

		final ProvisionaryEntry[] result = new ProvisionaryEntry[array.length];
		for (int i = 0; i < array.length; ++i)
		{
			result[i] = new ProvisionaryEntry(array[i].node, provisionary);
		}
		return result;
	}

	private static ProvisionaryEntry withFlag(ProvisionaryEntry provisionary, boolean value)
	{
		// A copy is made only when the flag actually changes.
		return (provisionary.provisionary == value ? provisionary : new ProvisionaryEntry(provisionary.node, value));
	}
}
