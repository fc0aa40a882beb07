/*
 * Pairs an int index with a union-find node and prints as that node.
 */
package norterex;

class MergeLink
{
    final int index;
    final UnionFindNode node;

    public MergeLink( int index, UnionFindNode node )
    {
        this.index = index;
        this.node = node;
    }

    public String toString()
    {
        return node.toString();
    }
}
