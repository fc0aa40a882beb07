/*
 * Maps union-find nodes, by their index, to values valid only under the current stamp. get returns
 * null for a slot written under an older stamp, so bumping the stamp clears all entries without
 * touching the arrays.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class StampedArray
{
    private final int[] stamps;

    private final Object[] values;

    int currentStamp;

    protected StampedArray( int maxCollected )
    {
        stamps = new int[maxCollected];
        values = new Object[maxCollected];
    }

    @Nullable
    public Object get( UnionFindNode resolved )
    {
        final int index = resolved.getIndex();
        return stamps[index] == currentStamp ? values[index] : null;
    }

    public void put( UnionFindNode resolved, @Nullable Object value )
    {
        final int index = resolved.getIndex();
        stamps[index] = currentStamp;
        values[index] = value;
    }
}
