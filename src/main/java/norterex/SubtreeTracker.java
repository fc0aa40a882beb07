/*
 * Propagates subtree information across the commit graph held by a NodeCache. For each node it
 * keeps a PrefixState in states and either a SubtreeOrigin or a NodeMap in prefixValues, both
 * arrays indexed by node index. update first pushes the state of newly seen origins from their
 * split commits to parents. It then takes nodes not yet visited, in reverse walk order, and pulls
 * state and values from their parents. Processed origins and the last visited index make later
 * calls incremental; a higher processing index discards everything and starts over.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubtreeTracker
{
	private static final boolean DEBUG = Environment.isDebugMode();

	/**
	 * A single-slot array handed to every NodeMap merge call; getCounter reports its only slot.
	 */
	private final long[] counters = new long[1];
	/**
	 * Origins already folded into the arrays; null until the first call that has work to do.
	 */
	private Set<SubtreeOrigin> processed;
	private PrefixState[] states;
	private Object[] prefixValues;
	/**
	 * Every non-null state produced by mergeStates; because states is filled only through
	 * mergeStates, each non-null slot appears here, which verify checks.
	 */
	private Set<PrefixState> stateSet;
	/**
	 * Largest processing index seen so far; a larger one forces a full rebuild.
	 */
	private int highestIndex;
	/**
	 * Index of the last node handled by the pull pass; nodes with a higher index count as new.
	 */
	private int lastVisited = -1;
	/**
	 * Maximum node index from the previous call, used to decide whether the arrays must grow.
	 */
	private int lastIndex;
	private long updateCount;

	public @NotNull PrefixProvider stateOf(@NotNull CacheNode node)
	{
		if (states == null)
		{
			return PrefixProvider.EMPTY;
		}

		final PrefixState state = states[node.getIndex()];
		return (state != null ? state : PrefixProvider.EMPTY);
	}

	@NotNull
	public Set<PrefixState> getStateSet()
	{
		return stateSet != null ? Collections.unmodifiableSet(stateSet) : Collections.emptySet();
	}

	public boolean hasPrefix(@NotNull CacheNode node, @NotNull RepoPath prefix)
	{
		if (prefixValues == null)
		{
			return false;
		}
		// A slot holds either one SubtreeOrigin or a NodeMap keyed by prefix; any other type is
		// rejected.
		final Object object = prefixValues[node.getIndex()];
		if (object == null)
		{
			return false;
		}
		else if (object instanceof SubtreeOrigin)
		{
			return Objects.equals(((SubtreeOrigin) object).getPrefix(), prefix);
		}
		else if (object instanceof NodeMap)
		{
			return ((NodeMap) object).keys().contains(prefix);
		}
		else
		{
			throw new WrappedException();
		}
	}

	@SuppressWarnings("AssignmentToMethodParameter")
	public void update(NodeCache nodeCache)
	{
		nodeCache.query(stateUpdateWalker -> {
			final Set<SubtreeOrigin> subtreeOrigins = nodeCache.getSubtreeIds();
			// Nothing is done until the first origin appears; after that, calls proceed even with
			// no origins so that new nodes still inherit values.
			if (processed == null && subtreeOrigins.isEmpty())
			{
				return;
			}

			final int processingIndex = stateUpdateWalker.getProcessingIndex();
			final int nodeIndex = stateUpdateWalker.getMaxIndex();
			if (processingIndex > this.highestIndex)
			{
				this.states = null;
				this.stateSet = null;
				this.prefixValues = null;
				this.highestIndex = processingIndex;
			}
			if (states == null)
			{
				// Arrays are sized to the maximum index plus one so every node index has a slot.
				states = new PrefixState[nodeIndex + 1];
				stateSet = new HashSet<>();
				prefixValues = new Object[nodeIndex + 1];

				processed = new HashSet<>();
				lastVisited = -1;
			}
			else if (nodeIndex > lastIndex)
			{
				// Grow with some headroom to avoid copying on every new node
				final int extraSize = 1000;
				// For example, a new maximum index of 5000 grows both arrays to 6001 slots.
				final int length = nodeIndex + 1 + extraSize;
				states = Arrays.copyOf(states, length);
				prefixValues = Arrays.copyOf(prefixValues, length);
			}
			lastIndex = nodeIndex;

			final List<SubtreeOrigin> unprocessed = new ArrayList<>();

			for (final SubtreeOrigin subtreeOrigin : subtreeOrigins)
			{
				// add returns false for origins handled in earlier calls, so each origin is pushed
				// only once.
				if (!processed.add(subtreeOrigin))
				{
					continue;
				}
				unprocessed.add(subtreeOrigin);
			}

			// An empty shallow-id set makes the filter pass every parent through unchanged.
			final ShallowCommitFilter filter = ShallowCommitFilter.forShallowIds(Collections.emptySet());
			final Map<CommitId, PrefixState> stateByMainline = new HashMap<>();
			if (unprocessed.size() > 0)
			{
				// Compute all subtrees in one go to share the iteration
				for (final SubtreeOrigin subtreeOrigin : unprocessed)
				{
					final PrefixState prefixState = PrefixState.of(subtreeOrigin);
					// Origins are grouped by split commit, so two origins sharing one split commit
					// become a single state with one entry per prefix.
					stateByMainline.compute(subtreeOrigin.getSubtree(), (mainline, state) -> {
						return state == null
								? prefixState
								: PrefixState.merge(state, prefixState, false, false);
					});
				}

				stateUpdateWalker.walk(stateByMainline.keySet(), (path, callback, observableFilter) -> {
					return path.perform(node -> {
						++updateCount;
						final int subtreeIndex = node.getIndex();
						final PrefixState prefixState = stateByMainline.get(node.getCommitId());
						if (prefixState != null)
						{
							// provisionary2 set to true lets the new origin's entries override
							// existing entries for the same prefix.
							states[subtreeIndex] = mergeStates(states[subtreeIndex], prefixState, false, true);
						}

						// Pass the subtree's state on to its parents
						if (states[subtreeIndex] != null)
						{
							callback.visit(node, (parent, position, visited) -> {
								final int index = parent.getIndex();
								// Parents merge with both flags off, so an entry already on the
								// parent is kept unless it was provisional.
								states[index] = mergeStates(states[index], states[subtreeIndex], false, false);
								return true;
							});
						}

						return true;
					});
				}, filter);
			}

			final List<CacheNode> walkedNodes = new ArrayList<>();
			stateUpdateWalker.walk(nodeCache.getNodeIds(), (present, visitor, observableFilter) -> {
				return present.perform(node -> {
					// Only nodes above lastVisited are collected; the result is also returned to
					// the walker.
					final boolean isNew = node.getIndex() > lastVisited;
					if (isNew)
					{
						++updateCount;
						walkedNodes.add(node);
					}
					return isNew;
				});
			}, filter);

			if (walkedNodes.isEmpty())
			{
				return;
			}

			// Each node copies from its parents below, so nodes are handled in the opposite order
			// to the walk that collected them.
			Collections.reverse(walkedNodes);

			for (final CacheNode node : walkedNodes)
			{
				// A split commit seeds its own value with every origin held in its state's
				// entries.
				final PrefixState prefixState = stateByMainline.get(node.getCommitId());
				if (prefixState != null)
				{
					final int index = node.getIndex();
					Object object = null;
					for (final ProvisionaryEntry entry : prefixState.entries)
					{
						object = mergeValues(object, entry.node);
					}
					prefixValues[index] = mergeValues(object, prefixValues[index]);
				}

				node.visitParents((parent, position, visited) -> {
					final int parentIndex = parent.getIndex();
					// Parents with a negative index have no slot and are skipped.
					if (parentIndex < 0)
					{
						return true;
					}
					final int index = node.getIndex();
					// Only the first parent passes on its PrefixState, marked provisional, while
					// prefix values are merged from every parent.
					if (position == 0)
					{
						states[index] = mergeStates(states[index], states[parentIndex], true, false);
					}

					prefixValues[index] = mergeValues(prefixValues[index], prefixValues[parentIndex]);

					return true;
				});
			}
			// After the reverse, the last element is the first node the walk reached, and its
			// index becomes the new threshold.
			lastVisited = walkedNodes.get(walkedNodes.size() - 1).getIndex();
		});

		if (DEBUG)
		{
			verify();
		}
	}

	public long getUpdateCount()
	{
		return updateCount;
	}

	public long getCounter()
	{
		return counters[0];
	}

	@Nullable
	private PrefixState mergeStates(@Nullable PrefixState s1, @Nullable PrefixState s2, boolean provisionary1, boolean provisionary2)
	{
		// Every non-null result is recorded in stateSet so that verify can find it.
		final PrefixState result = PrefixState.merge(s1, s2, provisionary1, provisionary2);
		if (result != null)
		{
			stateSet.add(result);
		}
		return result;
	}

	@Nullable
	private Object mergeValues(@Nullable Object object1, @Nullable Object object2)
	{
		// A null side yields the other side; two origins combine through mergeNodes, and in any
		// other pairing each origin is lifted to a NodeMap before mergeMaps runs.
		if (object1 == null)
		{
			return object2;
		}
		else if (object2 == null)
		{
			return object1;
		}

		if (object1 instanceof SubtreeOrigin)
		{
			if (object2 instanceof SubtreeOrigin)
			{
				return NodeMap.mergeNodes((SubtreeOrigin) object1, (SubtreeOrigin) object2, counters);
			}
			else if (object2 instanceof NodeMap)
			{
				return NodeMap.mergeMaps(NodeMap.fromNode((SubtreeOrigin) object1), (NodeMap) object2, counters);
			}
			else
			{
				throw new WrappedException();
			}
		}
		else if (object1 instanceof NodeMap)
		{
			if (object2 instanceof SubtreeOrigin)
			{
				return NodeMap.mergeMaps((NodeMap) object1, NodeMap.fromNode((SubtreeOrigin) object2), counters);
			}
			else if (object2 instanceof NodeMap)
			{
				return NodeMap.mergeMaps((NodeMap) object1, (NodeMap) object2, counters);
			}
			else
			{
				throw new WrappedException();
			}
		}
		else
		{
			throw new WrappedException();
		}
	}

	/**
	 * Best-effort consistency check of the current state.
	 */
	private void verify()
	{
		// The three structures are reset and rebuilt together, so all are null or none is.
		if (states == null)
		{
			Checks.checkTrue(stateSet == null);
			Checks.checkTrue(prefixValues == null);
			return;
		}

		for (final PrefixState state : states)
		{
			Checks.checkTrue(state == null || stateSet.contains(state));
		}

		for (final Object object : prefixValues)
		{
			if (object == null)
			{
				continue;
			}

			if (object instanceof SubtreeOrigin)
			{
				// Every origin stored in prefixValues, directly or inside a NodeMap, must already
				// be in processed.
				Checks.checkTrue(processed.contains(object));
			}
			else if (object instanceof NodeMap)
			{
				final NodeMap nodeMap = (NodeMap) object;
				for (RepoPath checkKey : (Set<RepoPath>) nodeMap.keys())
				{
					Checks.checkTrue(processed.contains(nodeMap.nodeFor(checkKey)));
				}
			}
			else
			{
				throw new WrappedException();
			}
		}
	}
}
