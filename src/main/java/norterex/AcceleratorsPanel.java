/*
 * Offers a preferences page with three check boxes for automatic refresh, background refresh and
 * background scanning of working trees. createControl builds the boxes, then load copies the
 * repository options into them and save writes their states back, so both need createControl to
 * have run first.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Preferences page for refreshing: automatic refresh and the background work that keeps the
 * repositories up to date.
 */
final class AcceleratorsPanel implements ConfigurationPage {
    /**
     * Set only by createControl and null until then, so calling load or save before it would fail.
     */
    private Button autoRefresh;
    private Button backgroundRefresh;
    private Button backgroundScan;

    @Override
    public String getTitle() {
        return "Refresh";
    }

    @NotNull
    @Override
    public Control createControl(@NotNull Composite parent) {
        // One column, so the boxes stack top to bottom in the order they are created.
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        autoRefresh = createCheckBox(composite, "Refresh automatically when the window gets focus");
        backgroundRefresh = createCheckBox(composite, "Refresh in the background");
        backgroundScan = createCheckBox(composite, "Scan the working trees in the background");
        return composite;
    }

    /**
     * Shows the options' current values; nothing is written to the options until save.
     */
    void load(@NotNull RepositoryOptions options) {
        autoRefresh.setSelection(options.isAutoRefresh());
        backgroundRefresh.setSelection(options.isBackgroundRefreshing2());
        backgroundScan.setSelection(options.isBackgroundScan());
    }

    void save(@NotNull RepositoryOptions options) {
        options.setAutoRefresh(autoRefresh.getSelection());
        options.setBackgroundRefreshing(backgroundRefresh.getSelection());
        options.setBackgroundScan(backgroundScan.getSelection());
    }

    @NotNull
    private static Button createCheckBox(@NotNull Composite parent, @NotNull String text) {
        // SWT.CHECK makes a toggle button whose getSelection is its checked state.
        final Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        return button;
    }
}
