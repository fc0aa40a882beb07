package norterex;

/**
 * Ends a start that cannot go on, after telling the user; the cause is in the log already.
 */
public final class StartupFailure {

    private StartupFailure() {
    }

    public static void report() {
        MessageBoxes.showError("sgApplicationStartupFailed", "Start Up", RepositoryLabels.getLabelB() + " could not be started.",
                "Please look into the log file in the settings directory for details.", true, DisplayUtils.getKeyboard().getModifierFormat());
        DisplayUtils.disposeDisplay();
    }
}
