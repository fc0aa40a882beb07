package norterex;

/**
 * Gives access to the repositories' commands.
 */
public interface CommandProvider extends RepositoryProvider {
}
