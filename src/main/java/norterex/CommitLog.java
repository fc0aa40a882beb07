package norterex;

/**
 * The log model of a Mercurial repository window.
 */
public interface CommitLog {
}
