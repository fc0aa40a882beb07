package norterex;

/**
 * Save hook for the toolbar page; refreshes under the key "settings.toolbar" with the owner's
 * toolbar name.
 */
class ToolbarSaveCallback extends Task {
    
    final ToolbarSettingsTask owner;
    
    ToolbarSaveCallback(ToolbarSettingsTask owner) {
        this.owner = owner;
    }

    @Override protected void save() {
        owner.settingsStore.refresh("settings.toolbar", owner.toolbarName);
    }
}
