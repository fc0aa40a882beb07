package norterex;

/**
 * Work that a request runs once it has been confirmed.
 */
public abstract class ExecuteCallbackTask {
    protected abstract void run();

    final void execute() {
        run();
    }
}
