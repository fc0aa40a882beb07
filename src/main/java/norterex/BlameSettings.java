package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The settings of a kind of blame view: its id, the keys of its parts and actions, and the
 * filter applied to each document shown.
 */
public final class BlameSettings {

    public static final String SHOW_COMMIT = "blame.showCommit";
    public static final String SHOW_DIFF = "blame.showDiff";
    public static final String SHOW_LOG = "blame.showLog";
    public static final String SHOW_ANNOTATION = "blame.showAnnotation";
    public static final String SHOW_FILE = "blame.showFile";
    public static final String SHOW_HISTORY = "blame.showHistory";
    public static final String DOCUMENT = "blame.document";
    public static final String LINE_HISTORY = "blame.lineHistory";
    public static final String SHOW_CHANGES = "blame.showChanges";

    private final String id;
    private final Map<Object, BlameFilter> filters = new WeakHashMap<>();

    public BlameSettings(@NotNull String id) {
        this.id = id;
    }

    @NotNull
    public String getId() {
        return id;
    }

    /**
     * Sets the filter of the document; a null or empty filter shows everything.
     */
    public void setFilter(@NotNull Object document, @Nullable BlameFilter filter) {
        if (filter == null || filter.isEmpty()) {
            filters.remove(document);
        }
        else {
            filters.put(document, filter);
        }
    }

    @Nullable
    public BlameFilter getFilter(@NotNull Object document) {
        return filters.get(document);
    }
}
