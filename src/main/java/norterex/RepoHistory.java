package norterex;

/**
 * Opens client environments on the repositories whose history the commit view reads, e.g. the
 * HEAD message.
 */
public interface RepoHistory extends ClientEnvironmentFactory {
}
