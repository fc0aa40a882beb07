package norterex;

/**
 * The window a path from the command line is opened in: the log, the blame or the file history.
 */
public enum OpenMode {
    log,
    blame,
    deepGit,
    // the repository window itself (startup and forwarded requests)
    project
}
