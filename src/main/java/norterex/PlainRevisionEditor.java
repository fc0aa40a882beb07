package norterex;

/**
 * Revision tracker without merge tracking: a node's commit builds only on its own commit or its
 * copy source.
 */
public class PlainRevisionEditor extends AbstractRevisionEditor {

    public PlainRevisionEditor(ChangeVisitor visitor, GitSvnRepository store, SvnRemote remote, String pathPrefix) {
        super(visitor, store, remote);
    }
}
