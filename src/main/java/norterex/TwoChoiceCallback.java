package norterex;

/**
 * Result handler of the question whether to fast-forward-merge after a checkout.
 */
public abstract class TwoChoiceCallback extends ChoiceListener {

    @Override
    protected final void onFirstChoice() {
        onFastForward();
    }

    @Override
    protected final void onSecondChoice() {
        onCheckoutOnly();
    }

    protected abstract void onFastForward();

    protected abstract void onCheckoutOnly();
}
