/*
 * Menu action that flips the hosting-provider integration flag in the settings, then refreshes the
 * preferences section of the repository settings view.
 */
package norterex;

class ToggleHostingIntegrationAction extends ActionBase {
    final BranchPopupActions owner;

    ToggleHostingIntegrationAction(BranchPopupActions branchPopupActions, String str) {
        super(str);
        this.owner = branchPopupActions;
    }

    @Override // norterex.ActionBase
    protected void performAction() {
        HostingProviderSettings settings = this.owner.panel.context.getSettings().getHostingProviderSettings();
        settings.setIntegrationEnabled(!settings.isIntegrationEnabled());
        this.owner.panel.context.getRepoSettingsView().refresh("settings.preferences");
    }
}
