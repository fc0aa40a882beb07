package norterex;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.io.svn.ISVNConnector;
import org.tmatesoft.svn.core.internal.io.svn.ISVNConnectorFactory;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Opens the connections of svn:// and svn+ssh:// repositories; the tunnel (e.g. ssh) comes from
 * the repository's tunnel provider, as with SVNKit's own factory.
 */
public final class SvnConnectorFactory implements ISVNConnectorFactory {

    @Override
    public ISVNConnector createConnector(SVNRepository repository) throws SVNException {
        return ISVNConnectorFactory.DEFAULT.createConnector(repository);
    }
}
