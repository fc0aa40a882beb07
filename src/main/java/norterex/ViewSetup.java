/*
 * Sets up a blame view and registers its two actions. The primary action compares the selected
 * revision with the next list entry, and the secondary one is a BlameBranchTask. Both actions
 * share one WindowCallback built from the window and the dialog parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ViewSetup extends BlameViewBase {
    public ViewSetup(@NotNull BlameWindow window, @NotNull RepoServices services, @NotNull LineTable dvcs, @NotNull BlameFileAction action, @NotNull ViewConfiguration formatter, @NotNull RefHandler internalDiffDataSource, @NotNull LogOptions settings, @NotNull DialogParent parent, @NotNull LineDetails editorProvider, @NotNull DetailsLauncher statusMarker, @NotNull TaskQueue taskQueue, @NotNull ClientEnvironmentFactory clientEnvironmentFactory) {
        super(window, services, dvcs, action, formatter, internalDiffDataSource, settings, parent, editorProvider, statusMarker);

        WindowCallback operationHost = new WindowCallback(window, parent);
        // By parameter position, the WindowCallback fills DiffLoader's RepoSettings slot and the
        // last-changed provider fills its PathFactory slot.
        registerAction(ActionSlot.PRIMARY, new DiffLoader(action, window.getModel().getRepository(), operationHost, taskQueue, clientEnvironmentFactory, services.getCompareHandler(), services.getRepoView().getLastChangedProvider()));
        registerAction(ActionSlot.SECONDARY, new BlameBranchTask(action, window.getModel().getRepository(), services, operationHost));
    }
}
