package norterex;

/**
 * Told about the changes an operation makes to a repository.
 */
public interface RepositoryChangeListener extends OperationChangeListener {
}
