/*
 * Sits between a node and a ParentVisitor and replaces each visited parent that is listed as
 * shallow and still has parents with a parentless copy. Copies are kept per original node, so
 * repeated visits return the same instance. With an empty id set, parents go straight to the
 * caller's visitor. The reusable filter lambda reads delegate, which each visit call overwrites,
 * so nested or concurrent visits on one instance share that field.
 */
package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * Rewrites shallow commits to be leaves (nodes without parents) in the node cache.
 */
public class ShallowCommitFilter implements ParentWalker
{
	private final Set shallowIds;
	private final Map<CacheNode, CacheNode> rewrites;
	private final ParentVisitor filter;
	private ParentVisitor delegate;

	/**
	 * IOException or JGit argument errors while reading the shallow list are rethrown as
	 * OperationFailedException.
	 */
	@SneakyThrows
	public static @NotNull ShallowCommitFilter fromRepository(final GitRepository gitRepo)
	{
		final Set shallowIds = new HashSet();
		try
		{
			for (final ObjectId shallowId : gitRepo.getObjectReader().getShallowCommits())
			{
				shallowIds.add(ShaUtils.wrapObjectId(shallowId));
			}
		}
		catch (IOException | JGitIllegalArgumentException e)
		{
			throw new OperationFailedException(e);
		}
		return new ShallowCommitFilter(shallowIds);
	}

	public static ShallowCommitFilter forShallowIds(@NotNull Set shallowIds)
	{
		return new ShallowCommitFilter(shallowIds);
	}

	private ShallowCommitFilter(@NotNull Set shallowIds)
	{
		rewrites = new HashMap<>();
		// An empty set is stored as null; visit then skips the filter, hashCode is 0 and isActive
		// is false.
		this.shallowIds = shallowIds.size() > 0 ? shallowIds : null;
		// Built once and reused across visits; it forwards each possibly rewritten parent to
		// whichever delegate was set last.
		filter = (node, pathLength, visitedChildren) -> {
			final CacheNode rewritten = rewrite(node);
			return delegate.consume(rewritten, pathLength, visitedChildren);
		};
	}

	@Override
	public void visit(@NotNull CacheNode node, @NotNull ParentVisitor nodeCacheVisitor)
	{
		if (shallowIds == null)
		{
			// No shallow commits, nothing to rewrite
			node.visitParents(nodeCacheVisitor);
			return;
		}

		delegate = nodeCacheVisitor;
		node.visitParents(filter);
	}

	@Override
	public int hashCode()
	{
		return shallowIds != null ? shallowIds.hashCode() : 0;
	}

	@Override
	public boolean equals(final Object o)
	{
		if ((o == null) || (o.getClass() != getClass()))
		{
			return false;
		}
		final ShallowCommitFilter other = (ShallowCommitFilter) o;
		// Two filters built from empty sets compare equal because both store null.
		return Objects.equals(shallowIds, other.shallowIds);
	}

	public boolean isActive()
	{
		return shallowIds != null && shallowIds.size() > 0;
	}

	@NotNull
	CacheNode rewrite(@NotNull CacheNode node)
	{
		// Only shallow nodes that still have parents are rewritten; a node that is already a leaf
		// is returned unchanged.
		if (shallowIds != null && shallowIds.contains(node.getObjectId()) && node.getParentCount() != 0)
		{
			// The copy is built before the cache lookup so that a cached copy can be checked
			// against it with isSame.
			final CacheNode rewritten = CacheNode.create(node.getObjectId(), node.getIndex(), false);
			rewritten.setParents(null, null, null);
			final CacheNode existing = rewrites.get(node);
			if (existing != null)
			{
				Checks.checkTrue(CacheNode.isSame(existing, rewritten));
				return existing;
			}

			rewrites.put(node, rewritten);
			return rewritten;
		}

		return node;
	}
}
