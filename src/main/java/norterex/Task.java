package norterex;

/**
 * Work that runs once a dialog is confirmed: handed to a dialog as its result handler, it runs
 * when the dialog closes with the OK option and does nothing when it is cancelled. Subclasses put
 * the work in {@link #run()} or in one of the named steps that it calls.
 */
public abstract class Task implements DialogResultHandler {

    @Override
    public void handleOption(int option) {
        if (option == DialogBase.OK) {
            run();
        }
    }

    /**
     * The work. By default it runs the named steps in turn; a subclass overrides one of them.
     */
    protected void run() {
        perform();
        execute();
        onConfirm();
        onConfirmed();
        confirm();
        runTask();
        save();
    }

    protected void perform() {
    }

    protected void execute() {
    }

    protected void onConfirm() {
    }

    protected void onConfirmed() {
    }

    protected void confirm() {
    }

    protected void runTask() {
    }

    protected void save() {
    }

    /**
     * Told when the text that the task will submit is edited; nothing to do by default.
     */
    protected void onTextChanged() {
    }
}
