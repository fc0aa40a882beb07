package norterex;

/**
 * The application's configuration that compare and index editor windows read; the processes of
 * their tools run through it, as through any {@link CommandRunner}.
 */
public abstract class AppConfiguration extends CommandRunner {
}
