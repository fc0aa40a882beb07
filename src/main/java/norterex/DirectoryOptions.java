package norterex;

/**
 * Options of the directories repositories are opened from.
 */
public interface DirectoryOptions extends DirectoryProvider {
}
