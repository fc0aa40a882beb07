package norterex;

/**
 * Supplies the repositories whose file trees the file list shows.
 */
public interface TreeProvider {
}
