/*
 * Builds a menu bar of five menus (navigation, browse, edit, Go To and window) in display order,
 * all registering their items with one shared keymap, and finishes the bar in the constructor. The
 * static Action fields are the item keys: some reuse CommandIds entries and the rest are created
 * by Action.of from string ids. dispatch has a ParamsFiller fill a fresh MenuParams and then lets
 * the bar execute the action under the invocation's key.
 */
package norterex;

public final class MainMenuBuilder {
    public static final Action navigateBackKey;
    public static final Action navigateForwardKey;
    public static final Action commitNextKey;
    public static final Action commitPreviousKey;
    public static final Action commitFirstKey;
    public static final Action commitLastKey;
    public static final Action commitPrecedingLineKey;
    public static final Action undoGotoKey;
    public static final Action hideViewKey;
    public static final Action lineHistoryKey;
    public static final Action maximizeViewKey;
    /**
     * The single keymap that every builder method registers its items with; getKeymap exposes it
     * to callers.
     */
    private final ExecutionContextImpl keymap = new ExecutionContextImpl();
    private final MenuBar menuBar = new MenuBar();

    public MainMenuBuilder() {
        this.menuBar.add(this.buildNavigationMenu(this.keymap));
        this.menuBar.add(this.buildBrowseMenu(this.keymap));
        this.menuBar.add(this.buildEditMenu(this.keymap));
        this.menuBar.add(this.buildCommitMenu(this.keymap));
        this.menuBar.add(this.buildWindowMenu(this.keymap));
        // Called only after all five menus have been added, so the bar is finished with its full
        // contents.
        this.menuBar.finish();
    }

    public ExecutionContext getKeymap() {
        return this.keymap;
    }

    public void dispatch(ActionContext ctx, ParamsFiller invocation) {
        MenuParams sink = new MenuParams();
        // The sink must be filled before execute so that the action receives the invocation's
        // parameters.
        invocation.fill(sink);
        this.menuBar.execute(ctx, sink, invocation.getKey());
    }

    /**
     * Shows the menu bar in the given window, e.g. a blame window being built that is not active
     * yet; its sections stay empty.
     */
    public void install(org.eclipse.swt.widgets.Shell shell, ActionMap ctx, String key) {
        this.menuBar.install(shell, ctx, new MenuParams(), key);
    }

    private Menu buildNavigationMenu(ActionRegistry keymap) {
        Menu menu = new Menu(KeymapFactory.create());
        menu.addItem(navigateBackKey, BlameStrings.getShowChangesLabel(), keymap);
        menu.addItem(navigateForwardKey, BlameStrings.getOpenLogLabel(), keymap);
        menu.addSeparator();
        AppWindow.addCloseMenuItem(menu, keymap);
        return menu;
    }

    private Menu buildBrowseMenu(ActionRegistry keymap) {
        return StandardMenus.browse(keymap);
    }

    private Menu buildEditMenu(ActionRegistry keymap) {
        return StandardMenus.edit(keymap);
    }

    private Menu buildCommitMenu(ActionRegistry keymap) {
        // Items are grouped by separators: first, previous, next and last commit, then the
        // preceding-line jump, then undo, then the items MergeExecutor adds.
        Menu menu = new Menu(BlameStrings.getGoToLabel());
        menu.addItem(commitFirstKey, BlameStrings.getGoToFirstCommitLabel(), keymap);
        menu.addItem(commitPreviousKey, BlameStrings.getGoToPreviousCommitLabel(), keymap);
        menu.addItem(commitNextKey, BlameStrings.getGoToNextCommitLabel(), keymap);
        menu.addItem(commitLastKey, BlameStrings.getGoToLastCommitLabel(), keymap);
        menu.addSeparator();
        menu.addItem(commitPrecedingLineKey, BlameStrings.getGoToPrecedingCommitLabel(), keymap);
        menu.addSeparator();
        menu.addItem(undoGotoKey, BlameStrings.getUndoGoToLabel(), keymap);
        menu.addSeparator();
        MergeExecutor.addMergeItems(menu, keymap);
        return menu;
    }

    private Menu buildWindowMenu(ActionRegistry keymap) {
        Menu menu = new Menu(MenuNames.getWindowLabel());
        WindowCommands.addWindowItems(menu, keymap);
        // Maximize reuses CommandIds.windowMaximizeRestore, while hide and line history use keys
        // created in the static block.
        menu.addItem(maximizeViewKey, "Maximize View", keymap);
        menu.addItem(hideViewKey, "Hide View", keymap);
        menu.addSeparator();
        menu.addItem(lineHistoryKey, "Line History", keymap);
        menu.addSeparator();
        menu.addSection("windows");
        return menu;
    }

    static {
        // The static block runs before any constructor, so the builder methods never see a null
        // key.
        navigateBackKey = CommandIds.showChanges;
        navigateForwardKey = CommandIds.log;
        commitNextKey = Action.of("commit-next");
        commitPreviousKey = Action.of("commit-previous");
        commitFirstKey = Action.of("commit-first");
        commitLastKey = Action.of("commit-last");
        commitPrecedingLineKey = Action.of("commit-preceding-line");
        undoGotoKey = Action.of("undo-goto");
        hideViewKey = Action.of("windowHideView");
        lineHistoryKey = Action.of("windowLineHistory");
        maximizeViewKey = CommandIds.windowMaximizeRestore;
    }
}
