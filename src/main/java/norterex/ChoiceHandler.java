package norterex;

/**
 * Result handler of the Open Branch question: check the branch out, or the other way to open it.
 */
public abstract class ChoiceHandler extends ChoiceCallback {

    @Override
    protected final void onFirstChoice() {
        onCheckOut();
    }

    @Override
    protected final void onSecondChoice() {
        onOtherChoice();
    }

    protected abstract void onCheckOut();

    protected abstract void onOtherChoice();
}
