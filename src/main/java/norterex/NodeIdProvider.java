/*
 * Identifies each tree node by the full path of its LogFile.
 */
package norterex;

final class NodeIdProvider extends IdProviderBase {
	NodeIdProvider(IdMap idMap, boolean flag) {
		super(idMap, flag);
	}

	protected RepoPath getNodeId(LogFile node) {
		return node.getFullPath();
	}

	@Override
	protected RepoPath getNodeId(Object node) {
		return getNodeId((LogFile) node);
	}
}
