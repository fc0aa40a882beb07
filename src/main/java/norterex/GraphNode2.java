package norterex;

/**
 * A node capturing the state of a repository
 */
public final class GraphNode2
		extends EntryItem {

	public GraphNode2(RepositoryGraph repo, RepoPath key) {
		super(repo, key);
	}
}
