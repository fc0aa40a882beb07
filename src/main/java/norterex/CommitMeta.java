package norterex;

/**
 * State shown with a log row's commit, e.g. the refs pointing at it.
 */
public interface CommitMeta {
}
