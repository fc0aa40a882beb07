package norterex;

/**
 * The EOL settings and filters of the paths of one repository, as its attributes define them.
 */
public interface RepositoryFilterInfoSource extends FilterInfoSource {
}
