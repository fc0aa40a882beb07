package norterex;

/**
 * The user's choices that go with an update check.
 */
public final class UserPreferences {

    private final boolean bugtracesEnabled;

    public UserPreferences(boolean bugtracesEnabled) {
        this.bugtracesEnabled = bugtracesEnabled;
    }

    /**
     * Whether the user allows sending bug traces.
     */
    public boolean isBugtracesEnabled() {
        return bugtracesEnabled;
    }
}
