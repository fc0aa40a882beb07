package norterex;

/**
 * Creates the options of the Git processes of one executable, e.g. with SSH and askpass set up
 * for commands that talk to remotes.
 */
public interface ProcessOptionsFactory extends EnvironmentFactory {
}
