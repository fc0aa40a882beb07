package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog that shows a list of items in a one-column table without a header, below the base dialog
 * content, with an affirmation button and a cancel button. createDialogArea builds the table and
 * lays out both parts in a grid. createDefaultButton adds the two buttons, and getHelp supplies no
 * help handler.
 */
public class ListSelectionDialog extends DialogBase
{
    private final List items;
    private final String affirmationLabel;
    
    public ListSelectionDialog(final List items, @NotNull final String s, final String text, final String text2, final String text3, final String affirmationLabel, final DialogParent parent) {
        super(DEFAULT_STYLE, DEFAULT_KIND, s, text, text2, text3, parent);
        // Java runs super first, so DialogBase has already received s before this check.
        if (s == null) {
            throwNullArgument(0);
        }
        this.items = items;
        this.affirmationLabel = affirmationLabel;
    }
    
    @Override
    protected Control createDialogArea(final Composite composite, final int style, final TabOrderGroup focusGroup) {
        final Composite composite2 = Widgets.createComposite(composite);
        final FileTable table = new FileTable(false, composite2);
        table.setSingleColumnResize();
        table.setHeaderVisible(false);
        table.addSelectionListener(new ListSelectionDialogListener(this, ""));
        table.setPreferredSizeByRows(3, 300);
        table.setRows(this.items);
        // The grid puts the base dialog area in a first row that spans the grid, and the table in
        // a second row laid out with the grid's fill setting.
        final GridBuilder grid = GridBuilder.create(composite2);
        grid.beginLayout();
        grid.add(super.createDialogArea(composite2, style, focusGroup), grid.getSpan(), 0);
        grid.endRow();
        grid.add(table.getControl(), grid.getFill(), 0);
        return composite2;
    }
    
    @Nullable
    @Override
    protected Button createDefaultButton(@NotNull final ButtonBar bar, @NotNull final TabOrderGroup focusGroup) {
        if (bar == null) {
            throwNullArgument(1);
        }
        if (focusGroup == null) {
            throwNullArgument(2);
        }
        // The affirmation button gets result code 2 and joins the focus group. The cancel button
        // gets -1 and no focus group, and it is the button returned as default.
        this.addButton(new ButtonAction(this, this.affirmationLabel, 2), ButtonKind.AFFIRMATION, bar, focusGroup);
        return this.addButton(new ButtonAction(this, Messages.getCancel(), -1), ButtonKind.CANCEL, bar, null);
    }
    
    @Nullable
    protected EventHandler getHelp(@NotNull final String s) {
        if (s == null) {
            throwNullArgument(3);
        }
        // Returning null gives this dialog no help handler for any key.
        return null;
    }
    
    // Reports a violated @NotNull contract; the index tells which parameter.
    private static void throwNullArgument(final int i) {
        final Object[] array = new Object[1];
        // Index 0 is s in the constructor, the second parameter, giving "1"; index 3 is s in
        // getHelp, the first parameter, giving "0".
        switch (i) {
            case 1:
            case 3: {
                array[0] = "0";
                break;
            }
            default: {
                array[0] = "1";
                break;
            }
        }
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", array));
    }
}
