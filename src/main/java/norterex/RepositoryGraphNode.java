package norterex;

/**
 * A node capturing the state of a repository
 */
public final class RepositoryGraphNode
		extends EntryItem {

	public RepositoryGraphNode(RepositoryGraph repo, RepoPath key) {
		super(repo, key);
	}
}
