/*
 * Holds the inputs for one tree load in final fields: the revision to read, plus focus, parent and
 * compare commit ids. TreeTableLoader copies these onto each entry and sets no parent or compare
 * link when that id is null.
 */
package norterex;

final class RevisionSelection
{
    private final int revision;
    private final CommitId focus;
    private final CommitId parent;
    private final CommitId compare;
    public RevisionSelection(int revision, CommitId focus, CommitId parent, CommitId compare)
    {
        this.revision = revision;
        this.focus = focus;
        this.parent = parent;
        this.compare = compare;
    }

    public int getRevision()
    {
        return revision;
    }

    public CommitId getFocus()
    {
        return focus;
    }

    public CommitId getParent()
    {
        return parent;
    }

    public CommitId getCompare()
    {
        return compare;
    }
}
