package norterex;

/**
 * Told before a Mercurial command runs, so it can check the executable first.
 */
public interface HgExecutableCheck {

    /**
     * Throws to stop the command, e.g. when the executable is missing or of a wrong version.
     */
    void executeCommand(ExecutableCheck check) throws GitException;
}
