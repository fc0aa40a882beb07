/*
 * Configuration page for keyboard shortcuts that wraps a ShortcutsPanelBase delegate and adds a
 * status label. The delegate pushes text through updateText; text that arrives before
 * createControl builds the label is kept in pendingText and applied when the label is created.
 * performOk saves through ShortcutStore, and reset forwards to the delegate.
 */
package norterex;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class KeyboardShortcutsPage implements ConfigurationPage {

    private final ShortcutsPanelBase delegate;

    Label label;
    // text set by the delegate before the label exists
    @Nullable
    String pendingText;

    public KeyboardShortcutsPage(@NotNull Map map, @NotNull SettingsSource settingsSource, @NotNull CommandRegistry commandRegistry, @NotNull DialogParent dialogParent) {
        this.delegate = new KeyboardShortcutsPageDelegate(this, map, settingsSource, commandRegistry, dialogParent);
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        Composite panel = Widgets.createComposite(parent);

        // The delegate's control is built before the label, so any text it reports during creation
        // lands in pendingText and is applied on the lines below.
        Control buttonPanel = this.delegate.createControl(panel);
        
        this.label = Widgets.createLabel(panel);
        this.label.setFont(ResourceManager.getInstance().getFont());
        this.label.setText(StringHelpers.nullToEmpty(this.pendingText));

        GridBuilder grid = GridBuilder.create(panel);
        grid.newRow();
        grid.place(buttonPanel, grid.currentColumn(), 0);
        grid.endRow();
        grid.place(this.label, grid.nextColumn(), 0);

        return panel;
    }

    @Override
    public void performOk(@NotNull TabOrderGroup focusGroup) {
        // Saving is global through ShortcutStore; the focus group is not used.
        ShortcutStore.save();
    }

    @Override
    public String getTitle() {
        return "Keyboard Shortcuts";
    }

    public void reset() {
        this.delegate.reset();
    }
}
