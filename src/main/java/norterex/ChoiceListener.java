package norterex;

/**
 * Result handler of a two-choice dialog. Options are choice indexes; a cancelled dialog (negative
 * option) calls neither method.
 */
public abstract class ChoiceListener implements DialogResultHandler {
    public static final int FIRST_CHOICE = 0;
    public static final int SECOND_CHOICE = 1;

    @Override
    public void handleOption(int option) {
        if (option == FIRST_CHOICE) {
            onFirstChoice();
        } else if (option == SECOND_CHOICE) {
            onSecondChoice();
        }
    }

    protected abstract void onFirstChoice();

    protected abstract void onSecondChoice();
}
