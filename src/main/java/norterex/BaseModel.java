package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The model of a preview view: a list of items of which one is current, the document loaded for
 * the current item, and the listeners told about repository events and preference changes. The
 * compare preview it extends loads and shows the document of the current item.
 */
public abstract class BaseModel extends AbstractComparePreview implements ChangeEventListener {
    @NotNull
    private final String title;
    @NotNull
    private final CompareSettings docSettings;
    @NotNull
    private final ViewModel viewModel;
    @NotNull
    private final PreviewOptions preferences = new PreviewOptions();
    private final List<ChangeEventListener> listeners = new CopyOnWriteArrayList<>();
    /** The tool bar items of the view, set by setPanelHandler; null until then. */
    @Nullable
    private ItemVisitor panelHandler;
    @Nullable
    private ControlWrapper toolBar;
    @Nullable
    private Control preview;

    protected BaseModel(@NotNull String title, @NotNull CompareSettings docSettings, @NotNull ViewModel viewModel) {
        super(PreviewViewFactory.DEFAULT, docSettings, viewModel);
        this.title = title;
        this.docSettings = docSettings;
        this.viewModel = viewModel;
    }

    /** The title of the item, as shown above its preview. */
    protected abstract String describe(Object item);

    /** The document that loads the preview of the item. */
    @NotNull
    protected abstract DiffProvider createDocument(@NotNull Object item);

    /** Whether the two items stand for the same thing, so the shown preview may be kept. */
    protected abstract boolean isSameItem(@NotNull Object a, @NotNull Object b);

    /**
     * Moves the current item by the given number of items and gives the new one, null if there is
     * none.
     */
    @Nullable
    public abstract Object seekItem(int delta);

    /** The title of the view, e.g. "Changes". */
    @NotNull
    public String getTitle() {
        return title;
    }

    @NotNull
    public PreviewOptions getPreferences() {
        return preferences;
    }

    /** The document of the current item, null without one. */
    @Nullable
    public DiffProvider getCurrentDocument() {
        return getCurrentRenderer();
    }

    /**
     * Makes the item the current one and loads its document with the given mode; the shown
     * position is kept when it is the same item as before. The preferences' listeners are told.
     */
    public void selectItem(@Nullable Object item, @NotNull Mode mode) {
        showItem(item, mode);
        preferences.fireChanged();
    }

    @Override
    @Nullable
    protected final Object findAdjacentItem(int offset) {
        return seekItem(offset);
    }

    @Override
    @NotNull
    protected final DiffProvider createRenderer(@NotNull Object key) {
        return createDocument(key);
    }

    /** Whether the preview's control is not shown, so Previous / Next Change have no changes to step through. */
    @Override
    public boolean isActive() {
        final Control control = getControl();
        return control == null || control.isDisposed() || !control.isVisible();
    }

    /** The items of the view's tool bar; the tool bar is rebuilt with them. */
    public void setPanelHandler(@NotNull ItemVisitor panelHandler) {
        this.panelHandler = panelHandler;
        if (this.toolBar != null) {
            this.toolBar.setContent(panelHandler);
        }
    }

    /** The pane of the view: its tool bar above the preview of the current change. */
    @NotNull
    public FocusablePane createPane(@NotNull String id, @NotNull FocusGroupTracker tracker) {
        return new FocusablePane(id, this.getTitle(), tracker) {
            @NotNull
            @Override
            protected Control buildControl(@NotNull Composite parent) {
                return createContent(parent);
            }

            @Override
            protected Set<Control> getFocusableControls() {
                return preview != null ? Collections.singleton(preview) : Collections.emptySet();
            }
        };
    }

    @NotNull
    private Control createContent(@NotNull Composite parent) {
        final Composite content = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        content.setLayout(layout);
        this.toolBar = ControlWrapper.create(content);
        this.toolBar.getControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        if (this.panelHandler != null) {
            this.toolBar.setContent(this.panelHandler);
        }
        this.preview = this.createView(content, null);
        this.preview.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The texts' context menu is the menu of the tool bar's drop-down button.
        for (org.eclipse.swt.custom.StyledText text : new org.eclipse.swt.custom.StyledText[] {getChangeSet().getLeftStream(), getChangeSet().getRightStream()}) {
            text.addListener(SWT.MenuDetect, event -> {
                final ContextMenuBuilder menu = this.toolBar.getContextMenu();
                if (menu != null) {
                    PopupMenus.showAtProvider(menu, new org.eclipse.swt.graphics.Point(event.x, event.y), text.getShell());
                }
            });
        }
        return content;
    }

    /** Registers a listener for repository events. */
    public void addListener(@NotNull ChangeEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Passes repository events, e.g. the changed repositories, on to the listeners.
     */
    @Override
    public void event(@NotNull Set repoEvents) {
        for (ChangeEventListener listener : listeners) {
            if (listener != this) {
                listener.event(repoEvents);
            }
        }
    }

    /**
     * The options the preview is shown with; listeners hear of each change.
     */
    public static final class PreviewOptions {
        private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
        @Nullable
        private FilterPreferences filterOptions;
        @Nullable
        private CacheFactory cacheFactory;

        @Nullable
        public FilterPreferences getFilterOptions() {
            return filterOptions;
        }

        public void setFilterOptions(@Nullable FilterPreferences filterOptions) {
            this.filterOptions = filterOptions;
            fireChanged();
        }

        @Nullable
        public CacheFactory getCacheFactory() {
            return cacheFactory;
        }

        public void setCacheFactory(@Nullable CacheFactory cacheFactory) {
            this.cacheFactory = cacheFactory;
            fireChanged();
        }

        public void addListener(@NotNull Runnable listener) {
            listeners.add(listener);
        }

        /** Tells the listeners that what the preview shows may have changed. */
        public void fireChanged() {
            for (Runnable listener : listeners) {
                listener.run();
            }
        }
    }
}
