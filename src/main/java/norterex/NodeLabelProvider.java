/*
 * Labels a TreeTableEntry with the string from its path's getPath(); getLabel casts its argument,
 * so anything else throws ClassCastException.
 */
package norterex;

class NodeLabelProvider extends LabelFunction
{
    final TreeTableLoader loader;

    NodeLabelProvider(TreeTableLoader loader)
    {
        this.loader = loader;
    }

    protected String labelOf(TreeTableEntry host)
    {
        return host.getPath().getPath();
    }

    @Override
    protected String getLabel(Object o)
    {
        return labelOf((TreeTableEntry)o);
    }
}
