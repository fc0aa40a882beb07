/*
 * Builds a two-column help bar of a link and a Hide button, whose visibility comes from a per-page
 * boolean preference that defaults to shown. Hide writes false and fires the shared notifier;
 * every bar registered on that notifier then rereads its own key, sets its visibility and grid
 * exclusion, and lays out its parent again. Each bar removes its listener when disposed.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An inline help bar above a view: a link to the view's help page and a button to hide the bar.
 * Whether it is shown is stored per page ("q.inlinehelp.&lt;page&gt;.visible"); hiding it, or showing
 * all help bars again, is told through the help notifier, so every bar follows its setting.
 */
public final class HelpView {

    @NotNull
    private final Composite control;
    @NotNull
    private final String key;
    @NotNull
    private final Preferences preferences;

    private HelpView(@NotNull Composite parent, @NotNull String pageId, @Nullable String link, @NotNull Preferences preferences,
                     @NotNull ChangeNotifier notifier) {
        // Example: page id log gives the key q.inlinehelp.log.visible.
        this.key = "q.inlinehelp." + pageId + ".visible";
        this.preferences = preferences;

        control = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 2;
        control.setLayout(layout);

        final Link text = new Link(control, SWT.NONE);
        // Without a link the same sentence is plain text, and no selection listener is added
        // below.
        text.setText(link != null ? "Learn how to use this view in the <a>help</a>." : "Learn how to use this view in the help.");
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (link != null) {
            text.addListener(SWT.Selection, e -> Browser.open(link));
        }

        final Button hide = new Button(control, SWT.PUSH);
        hide.setText("Hide");
        hide.addListener(SWT.Selection, e -> {
            // Stored before fire, so listeners that reread the preference already see false.
            preferences.putBoolean(key, false);
            notifier.fire(pageId);
        });

        // Reacts to any notification, whichever page it names, and rereads only this bar's key;
        // the disposed check covers notifications arriving after the widget is gone.
        final ObjectChangeListener listener = changed -> {
            if (!control.isDisposed()) {
                updateVisibility();
            }
        };
        notifier.addListener(listener);
        // Unregistering on dispose keeps the notifier from calling back into a disposed bar.
        control.addListener(SWT.Dispose, e -> notifier.removeListener(listener));
        updateVisibility();
        // Nothing here sets the control's layout data, so the first call cannot set exclude; the
        // deferred repeat runs after the current UI event, once a caller may have given the bar
        // GridData.
        control.getDisplay().asyncExec(() -> {
            if (!control.isDisposed()) {
                updateVisibility();
            }
        });
    }

    @NotNull
    public static HelpView create(@NotNull Composite parent, @NotNull String pageId, @Nullable String link,
                                  @NotNull Preferences preferences, @NotNull ChangeNotifier notifier) {
        return new HelpView(parent, pageId, link, preferences, notifier);
    }

    @NotNull
    public Control getControl() {
        return control;
    }

    private void updateVisibility() {
        final boolean visible = preferences.getBoolean(key, true);
        control.setVisible(visible);
        final Object data = control.getLayoutData();
        if (data instanceof GridData) {
            ((GridData) data).exclude = !visible;
        }
        // With GridData, exclude makes a hidden bar take no space; layout(true) on the parent then
        // recomputes sizes so the neighbouring controls move into that space.
        control.getParent().layout(true);
    }
}
