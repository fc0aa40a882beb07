package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A panel of named parts stacked from top to bottom in a sash, as the subclass's layout
 * specification says. The parts are created when first asked for, so that the subclass is fully
 * constructed by then.
 */
public abstract class CommitPanelBase {

    public static final String DOCUMENT = "document";
    public static final String CHANGES = "changes";

    private final Composite parent;
    private final LastRemoteBranchStore store;
    private final Map<String, Composite> parts = new LinkedHashMap<>();
    @Nullable
    private SashForm sash;

    protected CommitPanelBase(@NotNull Composite parent, @NotNull LastRemoteBranchStore store) {
        this.parent = parent;
        this.store = store;
    }

    @NotNull
    protected abstract LayoutSpec createLayout();

    /**
     * Adjusts the specification before the parts are created; the base adds the changes part
     * below the others unless the subclass has one.
     */
    protected void configure(@NotNull LayoutSpec spec) {
        if (spec.find(CHANGES) == null) {
            spec.add(CHANGES, 1, 3, true);
        }
    }

    @NotNull
    protected final LastRemoteBranchStore getStore() {
        return store;
    }

    @NotNull
    public final Composite getControl() {
        ensureCreated();
        return Assertions.notNull(sash);
    }

    /**
     * The part of the name, null when the layout has none.
     */
    @Nullable
    public final Composite getPart(@NotNull String name) {
        ensureCreated();
        return parts.get(name);
    }

    @Nullable
    public final Composite getDocumentPart() {
        return getPart(DOCUMENT);
    }

    @Nullable
    public final Composite getChangesPart() {
        return getPart(CHANGES);
    }

    private void ensureCreated() {
        if (sash != null) {
            return;
        }
        final LayoutSpec spec = createLayout();
        configure(spec);
        sash = new SashForm(parent, SWT.VERTICAL);
        final List<Integer> weights = new ArrayList<>();
        for (LayoutSpec.Entry entry : spec.getEntries()) {
            if (!entry.isVisible()) {
                continue;
            }
            final Composite part = new Composite(sash, SWT.NONE);
            part.setLayout(new FillLayout());
            parts.put(entry.getName(), part);
            weights.add(Math.max(1, entry.getWeight() * entry.getSpan() * (entry.isFill() ? 2 : 1)));
        }
        if (!weights.isEmpty()) {
            sash.setWeights(weights.stream().mapToInt(Integer::intValue).toArray());
        }
    }
}
