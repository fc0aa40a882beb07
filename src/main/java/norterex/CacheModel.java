package norterex;

/**
 * The model of the cached data (objects, statuses) of a repository, as the repository services hand it out.
 */
public interface CacheModel {
}
