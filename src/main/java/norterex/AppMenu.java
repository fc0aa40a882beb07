/*
 * Wires the system menu's Preferences, Quit and About items to actions when the display has such a
 * menu; otherwise it only stores the About text and action. The About listener reads aboutAction
 * when it is clicked, so setAboutAction still takes effect after construction.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The application menu of macOS with its About and Preferences items. On other systems there is
 * no such menu; the texts and actions are kept for the main window's Help menu.
 */
public final class AppMenu {

    @Nullable
    private final Menu systemMenu;
    private String aboutText = "About";
    @Nullable
    private Runnable aboutAction;

    AppMenu(@NotNull Display display, @NotNull Dispatcher dispatcher, @Nullable Runnable preferencesAction) {
        // Display.getSystemMenu returns null where the platform has no application menu; item then
        // yields null and each wiring step is skipped.
        this.systemMenu = display.getSystemMenu();
        MenuItem preferences = item(SWT.ID_PREFERENCES);
        if (preferences != null) {
            preferences.addListener(SWT.Selection, e -> {
                if (preferencesAction != null) {
                    preferencesAction.run();
                } else {
                    // Without a preferences action, the request goes to the dispatcher under the
                    // name "preferences".
                    dispatcher.dispatch("preferences", null);
                }
            });
        }
        MenuItem quit = item(SWT.ID_QUIT);
        if (quit != null) {
            quit.addListener(SWT.Selection, e -> dispatcher.dispatch("quit", null));
        }
        MenuItem about = item(SWT.ID_ABOUT);
        if (about != null) {
            about.addListener(SWT.Selection, e -> {
                if (aboutAction != null) {
                    aboutAction.run();
                }
            });
        }
    }

    public void setAboutText(@NotNull String text) {
        aboutText = text;
        MenuItem about = item(SWT.ID_ABOUT);
        if (about != null) {
            // The text "Tool" shows as "About Tool", while aboutText keeps the bare text for the
            // Help menu.
            about.setText("About " + text);
        }
    }

    @NotNull
    public String getAboutText() {
        return aboutText;
    }

    public void setAboutAction(@NotNull Runnable action) {
        aboutAction = action;
    }

    @Nullable
    public Runnable getAboutAction() {
        return aboutAction;
    }

    @Nullable
    private MenuItem item(int id) {
        // Looks the item up by its SWT id on every call instead of caching it.
        if (systemMenu == null) {
            return null;
        }
        for (MenuItem item : systemMenu.getItems()) {
            if (item.getID() == id) {
                return item;
            }
        }
        return null;
    }
}
