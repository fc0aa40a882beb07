/*
 * Action set and menu bar of the Investigate window, adding file-log and repository-log actions to
 * the common window actions. registerActions records display names for the key bindings. The
 * constructor builds the menus in their bar order and then completes the bar.
 */
package norterex;

import com.miratra.sc.application.ApplicationTexts;

public final class InvestigateActions extends WindowActionSet {

    public static final Action OPEN_FILE_LOG_ACTION = Action.create("openFileLog");
    public static final Action OPEN_REPOSITORY_LOG_ACTION = Action.create("openRepositoryLog");

    public static void registerActions(KeyBindingRegistry keyBindings) {
        WindowActionSet.registerCommonActions("Investigate", keyBindings);
        keyBindings.register(OPEN_FILE_LOG_ACTION, "Open File Log");
        keyBindings.register(OPEN_REPOSITORY_LOG_ACTION, "Open Repository Log");
        keyBindings.register(RESHOW_INLINE_HELP, "Reshow All Inline Help");
    }

    public InvestigateActions() {
        MenuBarModel menu = this.getMenuBar();
        menu.add(this.createInvestigateMenu());
        menu.add(this.createEditMenu());
        menu.add(this.createViewMenu());
        menu.add(this.createGoMenu());
        menu.add(this.createWindowMenu(false));
        menu.add(this.createHelpMenu());
        menu.complete();
    }

    /**
     * The Investigate menu holds the two log actions, a separator and the exit item.
     */
    private MenuModel createInvestigateMenu() {
        MenuModel menu = new MenuModel(MenuNames.investigate());
        this.addItem(menu, OPEN_FILE_LOG_ACTION, "Open File Log");
        this.addItem(menu, OPEN_REPOSITORY_LOG_ACTION, "Open Repository Log");
        menu.addSeparator();
        MenuHelper.addExitItem(menu, this.getExitAction());
        return menu;
    }

    /**
     * The Help menu holds the inline help reset, a separator, then the online help, license and
     * About entries.
     */
    private MenuModel createHelpMenu() {
        MenuModel menu = new MenuModel("Help");
        this.addItem(menu, RESHOW_INLINE_HELP, "Reshow All Inline Help");
        menu.addSeparator();
        this.addItem(menu, ONLINE_HELP, HelpLabels.onlineHelp());
        this.addItem(menu, WindowActionSet.LICENSE, ApplicationTexts.LICENSE_MENU_LABEL);
        this.addItem(menu, WindowActionSet.ABOUT, "About " + ProductInfo.getName());
        return menu;
    }
}
