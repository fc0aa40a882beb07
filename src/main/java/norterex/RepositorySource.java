package norterex;

/**
 * The repository that a job reads from, known by its root directory.
 */
public interface RepositorySource extends RootedRepository {
}
