package norterex;

/**
 * A label shown at a commit of the log, e.g. the pull request whose branch points to it.
 */
public interface CommitLabel {
}
