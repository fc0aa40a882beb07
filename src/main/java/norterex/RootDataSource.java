package norterex;

/**
 * The data source of a repository's root path, as opposed to one of a path inside it.
 */
public interface RootDataSource extends DataSource {
}
