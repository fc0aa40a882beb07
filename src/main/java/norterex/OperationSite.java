package norterex;

/**
 * Where an action runs: its operations go to the host, its dialogs to the dialog parent, and its
 * tasks to the window's task queue.
 */
public interface OperationSite extends ActionSettings, ActionHost {
}
