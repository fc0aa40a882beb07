package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A small dialog with a search field and the list of what matches the entered text; choosing an
 * entry opens it and closes the dialog.
 */
public abstract class QuickSearchDialog {

    private final String key;
    private final String title;
    private final String hint;
    private final MatchCallback history;
    private final DialogParent parent;
    private int width = 400;
    @Nullable
    private String sizeKey;
    @Nullable
    private UiContext uiContext;

    protected QuickSearchDialog(@NotNull String key, @NotNull String title, @NotNull String hint,
                                @NotNull MatchCallback history, @NotNull DialogParent parent) {
        this.key = key;
        this.title = title;
        this.hint = hint;
        this.history = history;
        this.parent = parent;
    }

    /**
     * The entries matching the text, in the order found.
     */
    @NotNull
    abstract List<FindObjectItem> findItems(@NotNull String text);

    /**
     * Opens the chosen entry.
     */
    abstract void open(@NotNull FindObjectItem item);

    /**
     * Sets the key the dialog's size is stored under, its width and the context of the window.
     */
    public void setup(@NotNull String sizeKey, int width, @NotNull UiContext uiContext) {
        this.sizeKey = sizeKey;
        this.width = width;
        this.uiContext = uiContext;
    }

    /**
     * Shows the dialog; it closes when an entry is chosen or on Escape.
     */
    public void open() {
        final Shell shell = new Shell(parent.getShell(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        shell.setText(title);
        shell.setData(key);
        shell.setLayout(new GridLayout(1, false));

        final Text search = new Text(shell, SWT.SEARCH | SWT.SINGLE);
        search.setMessage(hint);
        search.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        final org.eclipse.swt.widgets.List results = new org.eclipse.swt.widgets.List(shell, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
        final GridData resultsData = new GridData(SWT.FILL, SWT.FILL, true, true);
        resultsData.heightHint = width * 3 / 4;
        results.setLayoutData(resultsData);

        final List<FindObjectItem> shown = new ArrayList<>();
        search.addListener(SWT.Modify, event -> {
            shown.clear();
            results.removeAll();
            final String text = search.getText().trim();
            if (!text.isEmpty()) {
                shown.addAll(findItems(text));
            }
            for (FindObjectItem item : shown) {
                results.add(item.text);
            }
            if (!shown.isEmpty()) {
                results.select(0);
            }
        });
        final Runnable choose = () -> {
            final int index = results.getSelectionIndex();
            if (index >= 0 && index < shown.size()) {
                final FindObjectItem item = shown.get(index);
                shell.close();
                open(item);
            }
        };
        search.addListener(SWT.DefaultSelection, event -> choose.run());
        results.addListener(SWT.DefaultSelection, event -> choose.run());

        shell.setSize(width, width);
        shell.open();
    }
}
