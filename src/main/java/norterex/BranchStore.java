package norterex;

/**
 * Where a window keeps the answers of its optional dialogs ("do not show again") and the
 * remembered choices of its tasks, each under its key, e.g. "cherryPick.showConflictWarning" or
 * "git.sync".
 */
public interface BranchStore extends ConfirmationSource {
}
