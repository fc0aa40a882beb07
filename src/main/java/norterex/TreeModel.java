package norterex;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The search of a log's graph: the text searched for, the fields searched, and whether the graph
 * keeps the topological order of the matches. Listeners are told when the search changed.
 */
public class TreeModel implements FilterSource, LogFilterModel {
    @NotNull
    private final ModelView options;
    @NotNull
    private final BooleanSetting topologicalFiltering;
    private final List<DataChangeListener> listeners = new CopyOnWriteArrayList<>();
    @Nullable
    private FilterRequest filter;
    @Nullable
    private String pattern;
    private boolean ignoreCase;
    /** Set by a thorough rerun, cleared by the next change of the search. */
    private boolean thorough;

    public TreeModel(@NotNull ModelView options, @NotNull BooleanSetting topologicalFiltering) {
        this.options = options;
        this.topologicalFiltering = topologicalFiltering;
        topologicalFiltering.addListener(changed -> fireChanged(true));
    }

    /** The filter bar whose branch limit applies to the search. */
    public void setFilter(@NotNull FilterRequest filter) {
        this.filter = filter;
    }

    @Override
    public void setPattern(@Nullable String pattern, boolean ignoreCase, boolean runUpdate) {
        if (Objects.equals(pattern, this.pattern) && ignoreCase == this.ignoreCase) {
            return;
        }
        this.pattern = pattern;
        this.ignoreCase = ignoreCase;
        this.thorough = false;
        fireChanged(runUpdate);
    }

    @NotNull
    @Override
    public ModelView getOptions() {
        return options;
    }

    @Override
    public void rerunThoroughly() {
        thorough = true;
        fireChanged(true);
    }

    /** What the listeners read when told of a change. */
    @Nullable
    public String getPattern() {
        return pattern;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public boolean isThorough() {
        return thorough;
    }

    /** The stored setting whether the search keeps the topological order of the matches. */
    @NotNull
    public BooleanSetting getTopologicalFiltering() {
        return topologicalFiltering;
    }

    public boolean isTopological() {
        return topologicalFiltering.getValue();
    }

    @Nullable
    public FilterRequest getFilter() {
        return filter;
    }

    public void addListener(@NotNull DataChangeListener listener) {
        listeners.add(listener);
    }

    private void fireChanged(boolean now) {
        for (DataChangeListener listener : listeners) {
            listener.fireChanged(now);
        }
    }
}
