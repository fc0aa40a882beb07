package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides which entries of a file view are shown, from the view options; the styler tells for an
 * entry why it is shown or hidden, which the state column displays. Further filter sources can be
 * added, e.g. by the repository's remote configuration.
 *
 * @param <T> the node type whose visibility is decided
 */
public abstract class AbstractFilter<T> {

    @NotNull
    protected final ViewOptions settings;
    @NotNull
    private final StatusStyler styler;
    private final List filterSources = new ArrayList();

    protected AbstractFilter(@NotNull ViewOptions settings, @NotNull StatusStyler styler) {
        this.settings = settings;
        this.styler = styler;
    }

    protected abstract boolean isVisible(@NotNull T node);

    /**
     * The further sources of filter rules; callers add and remove their sources here.
     */
    @NotNull
    public final List getFilterSources() {
        return filterSources;
    }

    /**
     * A column that shows for each entry whether the options show it, and if not, why.
     */
    @NotNull
    public final TableColumn<Object> getStateColumn() {
        return new TextValueColumn<Object>("Visibility") {
            @Nullable
            @Override
            protected String getText(@NotNull Object row) {
                return String.valueOf(styler.computeStyle(HgFileChange.toFileEntry(row), null));
            }
        };
    }
}
