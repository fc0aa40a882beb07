/*
 * Checkable action that switches the view's show-all-refs mode and saves the new value under
 * settingKey. A filter listener keeps its check mark matched to the view.
 */
package norterex;

class SelectionToggleAction extends ActionBase
{
    private final Preferences settings;
    private final String settingKey;
    private final AbstractCommitLogView context;

    public SelectionToggleAction(String label, Preferences settings, String settingKey, AbstractCommitLogView context) {
        this.settings = settings;
        this.settingKey = settingKey;
        this.context = context;
        this.setLabel(label);
        this.setCheckable(true);
        this.syncState();
        context.addFilterListener(changedContext -> this.syncState());
    }

    @Override
    protected void doAction() {
        // The new value comes from the check mark, so it relies on syncState having kept the mark
        // equal to the view's state.
        boolean newValue = !this.isChecked();
        this.settings.setBoolean(this.settingKey, newValue);
        this.context.setShowAllRefs(newValue);
    }

    private void syncState() {
        this.setChecked(this.context.isShowAllRefs());
    }
}
