package norterex;

/**
 * The repository a log's commit graph is built for.
 */
public interface LogRepository extends RootedRepository {
}
