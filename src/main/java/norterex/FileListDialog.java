/*
 * Asks the user to confirm an operation, showing the question above a bordered table of file names
 * and, when configured, a "Don't ask again" box below it. The constructor turns each file into
 * text once. setConfirmation must run before the dialog area is built, because createDialogArea
 * reads the row limit and the key. Subclasses supply per-name icons, which the table's measure and
 * paint listeners look up by row index. Pressing the affirmation button with the box ticked stores
 * false under the key before the base dialog handles the press.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks to confirm an operation on a list of files, which it shows below the message.
 * A confirmation setting adds a "Don't ask again" check box and limits the listed files.
 */
public abstract class FileListDialog extends DialogBase {
    /**
     * Option id of the affirmation button; buttonPressed compares against it before storing the
     * setting.
     */
    static final int CONFIRM = 0;

    @NotNull
    private final List<String> files;
    @NotNull
    private final String okText;
    @Nullable
    private String confirmationKey;
    /**
     * Unlimited until setConfirmation sets it, so by default every file gets its own row.
     */
    private int maxListed = Integer.MAX_VALUE;
    @Nullable
    private PreferenceStore settings;
    @Nullable
    private Button dontAskButton;

    protected FileListDialog(@NotNull List files, @Nullable String key, @NotNull String title, @NotNull String question,
                             @Nullable String message, @NotNull String okText, @Nullable DialogParent parent) {
        super(QUESTION, key, title, question, message, parent);
        // Each file is turned into text with String.valueOf, so a null entry is shown as the text
        // "null".
        this.files = new ArrayList<>();
        for (Object file : files) {
            this.files.add(String.valueOf(file));
        }
        this.okText = okText;
    }

    /** The icon shown in front of a listed file name. */
    @Nullable
    protected abstract EventHandler iconFor(@NotNull String name);

    /**
     * Offers to stop asking: when confirmed with the box ticked, false is stored under the key.
     *
     * @param maxListed the most files listed; the rest are counted in a last line
     */
    public void setConfirmation(@NotNull String key, int maxListed, @NotNull PreferenceStore settings) {
        this.confirmationKey = key;
        this.maxListed = maxListed;
        this.settings = settings;
    }

    @Override
    protected Control createDialogArea(Composite parent, int style, TabOrderGroup focusGroup) {
        final Composite panel = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        super.createDialogArea(panel, style, focusGroup).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

        final Table table = new Table(panel, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        // Example: 12 files with maxListed 10 give 10 file rows and a last row reading "... and 2
        // more".
        final int listed = Math.min(files.size(), maxListed);
        for (int i = 0; i < listed; i++) {
            final TableItem item = new TableItem(table, SWT.NONE);
            item.setText(files.get(i));
        }
        if (listed < files.size()) {
            new TableItem(table, SWT.NONE).setText("... and " + (files.size() - listed) + " more");
        }
        // Widens each row by the icon width plus a 4-pixel gap and makes it at least as tall as
        // the icon, so the painted icon fits.
        table.addListener(SWT.MeasureItem, event -> {
            final EventHandler icon = iconOf(event.item);
            if (icon != null) {
                event.width += icon.getWidth() + 4;
                event.height = Math.max(event.height, icon.getHeight());
            }
        });
        table.addListener(SWT.PaintItem, event -> {
            final EventHandler icon = iconOf(event.item);
            if (icon != null) {
                icon.draw(event.x, event.y, event.height, event);
            }
        });
        // A 200-pixel height hint sets the table's preferred height, and the vertical scroll bar
        // handles longer lists.
        final GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableData.heightHint = 200;
        table.setLayoutData(tableData);
        focusGroup.add(table);

        if (confirmationKey != null) {
            dontAskButton = new Button(panel, SWT.CHECK);
            dontAskButton.setText("Don't ask again");
            focusGroup.add(dontAskButton);
        }
        return panel;
    }

    @Nullable
    private EventHandler iconOf(@Nullable Object item) {
        if (!(item instanceof TableItem)) {
            return null;
        }
        final int index = ((TableItem) item).getParent().indexOf((TableItem) item);
        // The summary row and any row past the limit get no icon: with maxListed 10, index 10 is
        // the summary row.
        return index >= 0 && index < files.size() && index < maxListed ? iconFor(files.get(index)) : null;
    }

    @Nullable
    @Override
    protected Button createDefaultButton(@NotNull ButtonBar buttonBar, @NotNull TabOrderGroup focusGroup) {
        final Button ok = createButton(okText, CONFIRM, ButtonKind.AFFIRMATION, buttonBar, focusGroup);
        createButton("Cancel", CANCEL, ButtonKind.CANCEL, buttonBar, null);
        return ok;
    }

    @Override
    protected void buttonPressed(int option) {
        // The box exists only when a key was set; the disposed check avoids reading the selection
        // of a widget that is already gone.
        if (option == CONFIRM && dontAskButton != null && !dontAskButton.isDisposed() && dontAskButton.getSelection()
                && settings != null && confirmationKey != null) {
            settings.putBoolean(confirmationKey, false);
        }
        super.buttonPressed(option);
    }
}
