package norterex;

/**
 * Settings of a rebase view, chosen when it is opened.
 */
public final class RebaseSettings implements SettingsView {
    private final boolean detailed;

    public RebaseSettings(boolean detailed) {
        this.detailed = detailed;
    }

    @Override
    public boolean isDetailed() {
        return detailed;
    }
}
