package norterex;

/**
 * The context a commit message editor fills its message templates from: the selection of the
 * window the editor is opened for.
 */
public interface CommitMessageSupport extends ActionContext {
}
