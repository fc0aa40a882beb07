package norterex;

/**
 * A task of two steps: {@link #run()} first, then {@link #runAfter()}, both once the dialog is
 * confirmed. Work that run queues is queued before the work of runAfter.
 */
public abstract class ChainedTask extends Task {

    @Override
    public void handleOption(int option) {
        if (option == DialogBase.OK) {
            run();
            runAfter();
        }
    }

    protected abstract void runAfter();
}
