package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds the provider's menu items for the repository of the selected commits to the log's
 * context menu.
 */
public final class ToolsMenuContributor {

    private ToolsMenuContributor() {
    }

    public static void contribute(@Nullable Point location, @NotNull LogWindowSelectionModel selection, @NotNull ActionMenuBuilder menu,
                                  @NotNull ProviderView provider, @Nullable Object window) {
        final FileNode repository = selection.getRepositoryNode(false);
        if (repository == null) {
            return;
        }
        for (ActionBase action : (List<ActionBase>) provider.getMenuItems(repository)) {
            menu.addItem(action);
        }
    }
}
