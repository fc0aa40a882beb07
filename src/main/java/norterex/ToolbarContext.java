package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The action context of a repository tab's toolbar and menus, and the tool actions the tab
 * offers. It is created when the tab is opened and disposed when it closes.
 */
public final class ToolbarContext {

    private final ActionContext context;
    private final List<ToolAction> items = new ArrayList<>();

    public ToolbarContext(@NotNull RepoView repoView, @NotNull RepositoryTab tab, @NotNull BranchPanelModel panel, @NotNull ActionContext context,
                          @NotNull Object repositoryContext, @NotNull Object rootView, @NotNull RepositoryRefresher refresher,
                          @NotNull ModelLookup modelLookup, @NotNull FileStatusCache fileStatusCache, @NotNull FileTable fileTable,
                          @NotNull ChangesTab changesTab, @NotNull Object contextDelegate, @NotNull ComparisonController comparison,
                          @NotNull DetachedFetchTracker fetchTracker, @NotNull ChangesPanelLayout layout, @NotNull ActionBase menuAction,
                          @NotNull ActionBinder actionBinder, @NotNull NodeViewer nodeViewer, @NotNull Object filterState,
                          @NotNull CommandHandler commandHandler, @NotNull FlowConfig flowConfig, @NotNull TaskQueue taskQueue,
                          @NotNull ToolMenuPopulator populator, @NotNull Object toolbarState) {
        this.context = context;
    }

    @NotNull
    public ActionContext getContext() {
        return context;
    }

    /**
     * The context whose actions the tab's menus show.
     */
    @NotNull
    public ActionContext getMenuRoot() {
        return context;
    }

    @NotNull
    public ActionContext getMenuContext() {
        return context;
    }

    @NotNull
    public ActionContext getFileContext() {
        return context;
    }

    @NotNull
    public ActionContext getState() {
        return context;
    }

    /**
     * Creates the tab's actions for the configured tools.
     */
    @NotNull
    public List<ToolAction> getItems(@NotNull ToolConfig tools, @NotNull RepositoryTab tab) {
        items.clear();
        for (FileOpenSpec spec : tools.getTools()) {
            items.add(tab.createToolAction(spec));
        }
        return Collections.unmodifiableList(items);
    }

    /**
     * The tool actions created last.
     */
    @NotNull
    public Collection getItems() {
        return Collections.unmodifiableList(items);
    }

    public void dispose() {
        items.clear();
    }
}
