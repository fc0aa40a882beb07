/*
 * Checkable action that flips a Painter's enabled flag, saves it under settingKey and asks the
 * column config to refresh. Its check mark is set in the constructor and otherwise only when
 * syncCheckedState is called from outside.
 */
package norterex;

class SettingToggleAction extends ActionBase
{
    private final Painter enabledSetting;
    private final Preferences settings;
    private final String settingKey;
    private final LogColumnsConfig listener;

    public SettingToggleAction(String label, Painter enabledSetting, Preferences settings, String settingKey, LogColumnsConfig listener) {
        this.enabledSetting = enabledSetting;
        this.settings = settings;
        this.settingKey = settingKey;
        this.listener = listener;
        this.setLabel(label);
        this.setCheckable(true);
        this.syncCheckedState();
    }

    @Override
    protected void doAction() {
        // The new value is read from the painter, not from the check mark; it is saved, then
        // applied, and only then are the columns refreshed.
        boolean newValue = !this.enabledSetting.getEnabled();
        this.settings.setBoolean(this.settingKey, newValue);
        this.enabledSetting.setEnabled(newValue);
        this.listener.refresh();
    }

    public void syncCheckedState() {
        this.setChecked(this.enabledSetting.getEnabled());
    }
}
