package norterex;

/**
 * The session a repository's follow-up actions belong to.
 */
public interface RepositoryActionContext {
}
