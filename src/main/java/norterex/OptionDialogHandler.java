package norterex;

/**
 * Result handler of a dialog offering two options; cancelling calls neither.
 */
public abstract class OptionDialogHandler extends ChoiceListener {

    @Override
    protected final void onFirstChoice() {
        onFirstOption();
    }

    @Override
    protected final void onSecondChoice() {
        onSecondOption();
    }

    protected abstract void onFirstOption();

    protected abstract void onSecondOption();
}
