package norterex;

/**
 * A repository that an action or operation works on, known by its root directory.
 */
public interface RepositoryHandle extends RootedRepository {
}
