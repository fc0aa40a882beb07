package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view that previews the element selected elsewhere, e.g. the diff of a selected file. It is
 * told of the selected element through {@link #notifyChanged(Object)} and tells its selection
 * listeners which location is selected in the preview.
 */
public abstract class AbstractPreviewView implements ObjectChangeListener {

    /** The text view showing the preview. */
    public interface TextView {
        /** The language the text is highlighted as, null for none. */
        @Nullable
        Language getLanguage();

        /** Shows what the provider loads; null shows nothing. */
        void show(@Nullable DiffProvider provider);

        /** Loads the shown preview again. */
        void refresh();
    }

    /** Where the view is shown among the other views of its tab group. */
    public interface ViewContainer {
        void bringToFront(boolean activate);

        void sendToBack();
    }

    @NotNull
    protected final String title;
    @NotNull
    protected final ViewContext context;
    @NotNull
    protected final ViewModel model;
    private final List<ObjectChangeListener> selectionListeners = new CopyOnWriteArrayList<>();

    protected AbstractPreviewView(@NotNull String title, @NotNull ViewContext context, @NotNull ViewModel model) {
        this.title = title;
        this.context = context;
        this.model = model;
    }

    /** What is shown for the element. */
    @NotNull
    protected abstract DiffProvider createDiffProvider(@NotNull Object element);

    @NotNull
    protected abstract TextView getTextView();

    @NotNull
    protected abstract ViewContainer getViewContainer();

    /** Told of the location selected in the preview, e.g. a {@link DiffLocation}. */
    public final void addSelectionListener(@NotNull ObjectChangeListener listener) {
        selectionListeners.add(listener);
    }

    /** Tells the selection listeners of the location now selected in the preview. */
    protected final void fireSelectionChanged(@Nullable Object location) {
        for (ObjectChangeListener listener : selectionListeners) {
            listener.notifyChanged(location);
        }
    }

    /** The element to preview has changed; null for none. */
    @Override
    public void notifyChanged(@Nullable Object element) {
        getTextView().show(element != null ? createDiffProvider(element) : null);
    }
}
