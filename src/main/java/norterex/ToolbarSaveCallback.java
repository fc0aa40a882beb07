package norterex;

/**
 * Save hook for the toolbar page; refreshes the settings key of the owner's toolbar, e.g.
 * "settings.toolbar.hg".
 */
class ToolbarSaveCallback extends Task {
    
    final ToolbarSettingsTask owner;
    
    ToolbarSaveCallback(ToolbarSettingsTask owner) {
        this.owner = owner;
    }

    @Override protected void save() {
        owner.settingsStore.refresh(owner.toolbarName);
    }
}
