/*
 * Holds one snapshot of a repository node's computed state as RepoModel.updateEntry builds it: the
 * commit graph, tracking against the upstream, the tracked paths, resolved branch values, the ref
 * table and the ref status, plus one mutable pending branch snapshot. find reaches the entry
 * through the node's model, which the node holds weakly, so it gives null once that model is gone.
 * Null @NotNull arguments raise IllegalArgumentException, and a getter that would return null
 * raises IllegalStateException.
 */
package norterex;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModelEntry
{
	/**
	 * Counts rebuilds of this key: 0 for the first entry, then the previous entry's value plus
	 * one, e.g. 0, 1, 2.
	 */
	private final int revision;
	@NotNull
	private final CommitNet state;
	@Nullable
	private final TrackingState tree;
	@Nullable
	private final TrackingSetup diff;
	@NotNull
	private final Set paths;
	@NotNull
	private final Map values;
	@NotNull
	private final RefTable options;
	@NotNull
	private final RefStatusSnapshot info;
	/**
	 * The only mutable field, read and written under this object's lock.
	 */
	private BranchSnapshot pending;

	@Nullable
	public static ModelEntry find(@NotNull ModelNode node)
	{
		if (node == null)
		{
			reportNull(0);
		}
		RepoModel model=node.getRepoModel();
		if (model == null)
		{
			return null;
		}
		else
		{
			return model.getEntry(node);
		}
	}

	public ModelEntry(int revision, @NotNull CommitNet state, @Nullable TrackingState tree, @Nullable TrackingSetup diff, @NotNull Set paths
		, @NotNull Map values, @NotNull RefTable options, @NotNull RefStatusSnapshot info)
	{
		if (state == null)
		{
			reportNull(1);
		}
		if (paths == null)
		{
			reportNull(2);
		}
		if (values == null)
		{
			reportNull(3);
		}
		if (options == null)
		{
			reportNull(4);
		}
		if (info == null)
		{
			reportNull(5);
		}
		this.state=state;
		this.tree=tree;
		this.diff=diff;
		this.paths=paths;
		this.values=values;
		this.options=options;
		this.revision=revision;
		this.info=info;
	}

	public int getRevision()
	{
		return revision;
	}

	@NotNull
	public CommitNet getState()
	{
		CommitNet commitState=state;
		if (commitState == null)
		{
			reportNull(6);
		}
		return commitState;
	}

	@Nullable
	public TrackingState getTree()
	{
		return tree;
	}

	/**
	 * What the current branch follows and how many commits it is ahead and behind; null when no
	 * tracking state was computed.
	 */
	@Nullable
	public TrackingInfo getTrackingInfo()
	{
		return tree != null ? tree.getTrackingInfo() : null;
	}

	@Nullable
	public TrackingSetup getDiff()
	{
		return diff;
	}

	@NotNull
	public Set getPaths()
	{
		// A read-only view over the set given to the constructor, so later changes to that set
		// still show through it.
		Set result=Collections.unmodifiableSet(paths);
		if (result == null)
		{
			reportNull(7);
		}
		return result;
	}

	@NotNull
	public Map getValues()
	{
		Map result=Collections.unmodifiableMap(values);
		if (result == null)
		{
			reportNull(8);
		}
		return result;
	}

	@NotNull
	RefTable getOptions()
	{
		RefTable table=options;
		if (table == null)
		{
			reportNull(9);
		}
		return table;
	}

	@NotNull
	public RefStatusSnapshot getInfo()
	{
		RefStatusSnapshot result=info;
		if (result == null)
		{
			reportNull(10);
		}
		return result;
	}

	@Nullable
	public synchronized BranchSnapshot getPending()
	{
		return pending;
	}

	public synchronized void setPending(@Nullable BranchSnapshot branch)
	{
		pending=branch;
	}

	/**
	 * Codes 6 to 10 are getter results and give IllegalStateException with no argument; the others
	 * give IllegalArgumentException naming the parameter's position, e.g. code 2 (paths) names
	 * argument 4.
	 */
	private static void reportNull(int i)
	{
		String s;

		switch (i)
		{
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				s="@NotNull method must not return null";
				break;
			default:
				s="Argument %s for @NotNull parameter must not be null";
		}
		int argCount;

		switch (i)
		{
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				argCount=0;
				break;
			default:
				argCount=1;
		}
		Object[] args=new Object[argCount];

		switch (i)
		{
			case 1:
				args[0]="1";
				break;
			case 2:
				args[0]="4";
				break;
			case 3:
				args[0]="5";
				break;
			case 4:
				args[0]="6";
				break;
			case 5:
				args[0]="7";
				break;
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				break;
			default:
				args[0]="0";
		}
		String message=String.format(s, args);
		RuntimeException exception;

		switch (i)
		{
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				exception=new IllegalStateException(message);
				break;
			default:
				exception=new IllegalArgumentException(message);
		}
		throw exception;
	}
}
