package norterex;

/**
 * Supplies the trees of a repository's files that the file list shows.
 */
public interface TreeProvider {
}
