/*
 * Groups nodes into merged sets: union attaches one root under another through the root's
 * MergeLink, and getIndex reports the index of the set's root. compressParent shortens parent
 * chains on each lookup, so later lookups take fewer steps. Hashing or comparing nodes throws.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Union-find node; merged nodes share the index of their representative.
 */
public final class UnionFindNode
{
    private final Object value;

    @NotNull
    private final NodeFactory factory;

    private final MergeLink link;

    private int rank;

    private MergeLink parent;

    public static UnionFindNode union( @NotNull UnionFindNode a, @NotNull UnionFindNode b )
    {
        // Only roots may be merged; passing a node that is already attached fails these
        // assertions.
        Assertions.assertTrue( a.parent == null );
        Assertions.assertTrue( b.parent == null );

        // the node with the lower rank is attached to the other one
        UnionFindNode min, max;
        // The node whose rank is at least the other's stays the root; on a tie that is a, so b
        // goes under a.
        if( a.rank >= b.rank )
        {
            min = a;
            max = b;
        }
        else
        {
            min = b;
            max = a;
        }

        max.parent = min.link;
        min.rank += max.rank;

        return min;
    }

    public UnionFindNode( int index, @NotNull Object value, @NotNull NodeFactory factory )
    {
        this.value = value;
        this.link = new MergeLink( index, this );
        this.factory = factory;
    }

    public int hashCode()
    {
        throw new WrappedException();
    }

    public boolean equals( Object o )
    {
        throw new WrappedException();
    }

    public String toString()
    {
        if( parent != null )
        {
            return parent.node.value + "<=" + value;
        }
        else
        {
            return value.toString();
        }
    }

    public int getIndex()
    {
        // A root has no parent link and reports its own index.
        final MergeLink link = compressParent();
        if( link != null )
        {
            return link.index;
        }
        else
        {
            return this.link.index;
        }
    }

    @NotNull
    public NodeFactory getFactory()
    {
        return this.factory;
    }

    @Nullable
    private MergeLink compressParent()
    {
        if( parent == null )
        {
            return null;
        }

        // For a chain c→b→a, c's lookup repoints b and then c straight at a's link.
        if( parent.node.parent != null )
        {
            parent = Assertions.assertNotNull( parent.node.compressParent() );
        }
        return parent;
    }
}
