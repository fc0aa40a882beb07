/*
 * Stores one boolean, "compareWithWorkingTree", in the given settings node and reports it as the
 * index policy's availability, reading false until it is first set.
 */
package norterex;

public final class CompareWithWorkingTreeOption
extends PreferenceGroup
implements IndexPolicy {
    private static final String ATTR = "compareWithWorkingTree";
    private final SettingsNode settings;

    public CompareWithWorkingTreeOption(SettingsNode config2) {
        super(config2);
        this.settings = config2;
    }

    @Override
    public boolean isIndexAvailable() {
        return this.settings.getBoolean(ATTR, false);
    }

    public void setCompareWithWorkingTree(boolean value) {
        this.settings.putBoolean(ATTR, value);
    }
}
