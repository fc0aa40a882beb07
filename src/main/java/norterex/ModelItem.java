package norterex;

/**
 * An item of a repository model, identified by the repository it belongs to.
 */
public interface ModelItem extends RootedRepository {
}
