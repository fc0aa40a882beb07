/*
 * Hands out union-find nodes with sequential ids from zero, and owns one StampedArray whose stamp
 * beginPass bumps so earlier entries read as null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NodeFactory
{
    private int nextId;

    private final StampedArray store;

    public NodeFactory( int capacity )
    {
        this.store = new StampedArray( capacity );
    }

    public UnionFindNode newNode( @NotNull Object id )
    {
        return new UnionFindNode( nextId++, id, this );
    }

    public StampedArray beginPass()
    {
        // a new stamp invalidates all values stored before
        ++store.currentStamp;
        return store;
    }
}
