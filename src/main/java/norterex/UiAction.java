package norterex;

/**
 * An action whose work is done in {@link #run()}.
 */
public abstract class UiAction extends ActionBase {

    @Override
    protected void execute() {
        run();
    }

    public abstract void run();
}
