/*
 * Entry item for a repository root, wrapping a model node and its key; the superclass receives
 * both first, then a null node or key raises IllegalArgumentException naming position 0 or 1.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ModelRoot extends EntryItem implements RootDataSource
{
	public ModelRoot(@NotNull ModelNode node, @NotNull RepoPath key)
	{
		super(node, key);
		if (node == null)
		{
			reportNull(0);
		}
		if (key == null)
		{
			reportNull(1);
		}
	}

	private static void reportNull(int i)
	{
		Object[] args=new Object[1];
		
		switch (i)
		{
			case 1:
				args[0]="1";
				break;
			default:
				args[0]="0";
		}
		String s=String.format("Argument %s for @NotNull parameter must not be null", args);
		throw new IllegalArgumentException(s);
	}
}
