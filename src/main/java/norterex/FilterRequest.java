package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The filter of a log window: the search field whose text filters the log's nodes, the fields
 * the search looks at, and the branch the log is limited to.
 */
public class FilterRequest {
    @NotNull
    private final FilterSource source;
    @NotNull
    private final ModelView options;
    /** The selection of the log a reset can reveal, and how to select and reveal rows in it. */
    @NotNull
    private final Supplier<List> graphSelection;
    @NotNull
    private final BiConsumer<List, Boolean> graphSelector;
    private final List<FilterField> fields = new ArrayList<>();
    @Nullable
    private Text text;
    @Nullable
    private String branch;
    private boolean includeUpstreams;

    /**
     * @param source  filtered by the search text
     * @param options which fields the search looks at
     * @param graph   the log whose selection a reset can reveal
     */
    public FilterRequest(@NotNull FilterSource source, @NotNull ModelView options, @NotNull GraphController graph) {
        this(source, options, graph::getSelection, graph::selectItems);
    }

    /** Over a graph log view, whose selected rows a reset keeps and reveals. */
    public FilterRequest(@NotNull FilterSource source, @NotNull ModelView options, @NotNull AbstractCommitLogView graph) {
        this(source, options, graph::getSelectedItems, graph::selectNodes);
    }

    private FilterRequest(@NotNull FilterSource source, @NotNull ModelView options, @NotNull Supplier<List> graphSelection,
                          @NotNull BiConsumer<List, Boolean> graphSelector) {
        this.source = source;
        this.options = options;
        this.graphSelection = graphSelection;
        this.graphSelector = graphSelector;
    }

    /** Whether the matcher accepts the text; no matcher or no text never matches. */
    public static boolean matches(@Nullable String text, @Nullable Predicate predicate) {
        return text != null && predicate != null && predicate.test(text);
    }

    /** Adds a field the search looks at. */
    public void add(@NotNull FilterField field) {
        fields.add(field);
        updateHint();
    }

    /**
     * Creates the search field; arrow down or return in it moves the focus to the next control,
     * escape clears it.
     */
    @NotNull
    public Control createControl(@NotNull Composite parent, @Nullable Control next) {
        final Text field = new Text(parent, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        text = field;
        updateHint();
        field.addListener(SWT.Modify, event -> update());
        field.addListener(SWT.KeyDown, event -> {
            if (event.keyCode == SWT.ESC) {
                field.setText("");
                event.doit = false;
            }
            else if (next != null && (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.CR)) {
                next.setFocus();
                event.doit = false;
            }
        });
        return field;
    }

    @NotNull
    public Control build(@NotNull Composite parent, @Nullable Control next) {
        return createControl(parent, next);
    }

    @NotNull
    public Control createWidget(@NotNull Composite parent, @Nullable Control next) {
        return createControl(parent, next);
    }

    /** The search field; createControl must have run. */
    @NotNull
    public Control getFocusControl() {
        return Assertions.assertNotNull(text);
    }

    /** Whether the search field exists and has the focus. */
    public boolean isFocused() {
        return text != null && !text.isDisposed() && text.isFocusControl();
    }

    /** Filters again with the current text, e.g. after the searched fields changed. */
    public void update() {
        updateHint();
        final String pattern = text != null && !text.isDisposed() ? text.getText().trim() : "";
        source.setPattern(pattern.isEmpty() ? null : pattern, true, true);
    }

    /** Limits the log to the branch, null for all branches, and filters again. */
    public void apply(@Nullable String branch, @Nullable Boolean includeUpstreams) {
        this.branch = branch;
        this.includeUpstreams = includeUpstreams != null && includeUpstreams;
        update();
    }

    @Nullable
    public String getBranch() {
        return branch;
    }

    public boolean includesUpstreams() {
        return includeUpstreams;
    }

    /** Clears the search text; with reveal the selected commits stay selected and are revealed. */
    public void reset(boolean reveal) {
        final List selection = reveal ? new ArrayList(graphSelection.get()) : null;
        if (text != null && !text.isDisposed()) {
            text.setText("");
        }
        update();
        if (selection != null && !selection.isEmpty()) {
            graphSelector.accept(selection, true);
        }
    }

    /** An action that moves the focus into the search field. */
    @NotNull
    public ActionBase createAction() {
        return new ActionBase("Filter") {
            @Override
            protected void execute() {
                if (text != null && !text.isDisposed()) {
                    text.setFocus();
                    text.selectAll();
                }
            }
        };
    }

    @NotNull
    public ActionBase getFilterTarget() {
        return createAction();
    }

    private void updateHint() {
        if (text == null || text.isDisposed() || fields.isEmpty()) {
            return;
        }
        // The hint names the fields the search looks at now.
        final StringBuilder hint = new StringBuilder();
        for (FilterField field : fields) {
            if (options.isEnabled(field.getKey())) {
                hint.append(hint.length() > 0 ? ", " : "Filter by ").append(field.getLabel());
            }
        }
        text.setMessage(hint.toString());
    }
}
