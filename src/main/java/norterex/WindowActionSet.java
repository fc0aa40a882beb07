/*
 * Holds the actions the windows share and one menu bar model per instance. The protected create
 * methods each build a new Edit, View, Go or Window menu model from those actions, adding every
 * item through addItem. registerCommonActions enters the same actions under display names in a key
 * binding registry. Subclasses choose the menus they build and can swap the exit action by
 * overriding getExitAction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The actions of one window kind with its menu bar. Subclasses add their menus in the
 * constructor; the shared menus are built here.
 */
public abstract class WindowActionSet {

    /**
     * Only these and RESHOW_INLINE_HELP are created by name here; the other constants reuse
     * existing command ids.
     */
    public static final Action MAIN = Action.create("panelMain");
    public static final Action FIRST = Action.create("panelFirst");
    public static final Action SECOND = Action.create("panelSecond");

    public static final Action ABOUT = CommandIds.about;
    public static final Action LICENSE = CommandIds.licenseAgreement;
    public static final Action ONLINE_HELP = CommandIds.openDocumentation;
    public static final Action RESHOW_INLINE_HELP = Action.create("reshowInlineHelp");
    public static final Action EXIT = CommandIds.exit;
    public static final Action PREFERENCES = CommandIds.preferences;
    public static final Action REFRESH = CommandIds.refresh;
    public static final Action FIND = CommandIds.findObject;
    public static final Action GOTO_PARENT = CommandIds.gotoParentsCommit;
    public static final Action GOTO_CHILD = CommandIds.gotoChildrenCommit;
    public static final Action MAXIMIZE = CommandIds.windowMaximizeRestore;
    public static final Action NEW_WINDOW = CommandIds.newWindow;

    /**
     * Created with the object and never replaced, so getMenuBar always returns this same model.
     */
    private final MenuBarModel menuBar = new MenuBarModel();

    /**
     * Registers the actions every window's shared menus offer.
     */
    public static void registerCommonActions(@NotNull String group, @NotNull KeyBindingRegistry keyBindings) {
        // Only Exit gets the group as a prefix: group "Log" gives "Log: " and then the exit label.
        // Being static, this registers EXIT even when a subclass overrides getExitAction. MAIN,
        // FIRST, SECOND, LICENSE and RESHOW_INLINE_HELP are not registered.
        keyBindings.register(EXIT, group + ": " + MenuNames.getExitLabel());
        keyBindings.register(PREFERENCES, "Preferences");
        keyBindings.register(FIND, "Find");
        keyBindings.register(REFRESH, "Refresh");
        keyBindings.register(GOTO_PARENT, "Parent Commit");
        keyBindings.register(GOTO_CHILD, "Child Commit");
        keyBindings.register(MAXIMIZE, "Maximize View");
        keyBindings.register(NEW_WINDOW, "New Window");
        keyBindings.register(ONLINE_HELP, HelpLabels.onlineHelp());
        keyBindings.register(ABOUT, "About");
    }

    /**
     * The identifier of the window kind, its class name.
     */
    @NotNull
    public String getId() {
        // A subclass LogActions has the id "LogActions"; an anonymous subclass gets an empty
        // string.
        return getClass().getSimpleName();
    }

    @NotNull
    public final MenuBarModel getMenuBar() {
        return menuBar;
    }

    @NotNull
    protected Action getExitAction() {
        // A subclass may return another action here, but registerCommonActions still enters only
        // EXIT.
        return EXIT;
    }

    /**
     * Final, so no subclass can change how items reach a menu.
     */
    protected final void addItem(@NotNull MenuModel menu, @NotNull Action action, @NotNull String label) {
        menu.addItem(action, label);
    }

    @NotNull
    protected MenuModel createEditMenu() {
        // Each call makes a fresh model, so two calls never share one menu.
        MenuModel menu = new MenuModel(MenuNames.getEditLabel());
        addItem(menu, FIND, "Find");
        menu.addSeparator();
        addItem(menu, PREFERENCES, "Preferences");
        return menu;
    }

    @NotNull
    protected MenuModel createViewMenu() {
        MenuModel menu = new MenuModel(MenuNames.getViewLabel());
        addItem(menu, REFRESH, "Refresh");
        return menu;
    }

    @NotNull
    protected MenuModel createGoMenu() {
        MenuModel menu = new MenuModel(MenuNames.getGoToLabel());
        addItem(menu, GOTO_PARENT, "Parent Commit");
        addItem(menu, GOTO_CHILD, "Child Commit");
        return menu;
    }

    /**
     * The window menu; only the main window offers to open a new one.
     */
    @NotNull
    protected MenuModel createWindowMenu(boolean mainWindow) {
        MenuModel menu = new MenuModel(MenuNames.getWindowLabel());
        // With false the menu holds only Maximize View; with true it holds New Window, a
        // separator, then Maximize View.
        if (mainWindow) {
            addItem(menu, NEW_WINDOW, "New Window");
            menu.addSeparator();
        }
        addItem(menu, MAXIMIZE, "Maximize View");
        return menu;
    }
}
