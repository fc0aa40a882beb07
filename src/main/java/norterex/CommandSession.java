package norterex;

/**
 * An open connection to a Mercurial repository that runs its commands; closed when the
 * repository is released.
 */
public interface CommandSession extends CommandExecutor {

    void close();
}
