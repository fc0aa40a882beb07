package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The search that filtered a log graph: what was searched for in which fields and, when the
 * search stopped at its limits before looking at all commits, the message that tells so (in the
 * markup of {@link StyledTextBuilder#parseMarkup}).
 */
public final class LogSearchState {

    @NotNull
    private final Query query;
    @Nullable
    private final String incompleteMessage;

    public LogSearchState(@NotNull Query query, @Nullable String incompleteMessage) {
        this.query = query;
        this.incompleteMessage = incompleteMessage;
    }

    @NotNull
    public Query getQuery() {
        return query;
    }

    /**
     * Null when the search looked at all commits.
     */
    @Nullable
    public String getIncompleteMessage() {
        return incompleteMessage;
    }

    public boolean isIncomplete() {
        return incompleteMessage != null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LogSearchState)) {
            return false;
        }
        final LogSearchState other = (LogSearchState) obj;
        return query.equals(other.query) && Objects.equals(incompleteMessage, other.incompleteMessage);
    }

    @Override
    public int hashCode() {
        return query.hashCode() * 31 + Objects.hashCode(incompleteMessage);
    }

    /**
     * The searched text and, for each field of the search ("author", "message", "file", ...),
     * whether the search looked at it.
     */
    public static final class Query {
        @NotNull
        private final String pattern;
        @NotNull
        private final Map<String, Boolean> filters;

        public Query(@NotNull String pattern, @NotNull Map<String, Boolean> filters) {
            this.pattern = pattern;
            this.filters = Collections.unmodifiableMap(new LinkedHashMap<>(filters));
        }

        /**
         * The query of the text with the given fields, each enabled as the search options tell.
         */
        @NotNull
        public static Query of(@NotNull String pattern, @NotNull ModelView options, @NotNull Iterable<String> fields) {
            final Map<String, Boolean> filters = new LinkedHashMap<>();
            for (String field : fields) {
                filters.put(field, options.isEnabled(field));
            }
            return new Query(pattern, filters);
        }

        @NotNull
        public String getPattern() {
            return pattern;
        }

        @NotNull
        public Map<String, Boolean> getFilters() {
            return filters;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Query && pattern.equals(((Query) obj).pattern) && filters.equals(((Query) obj).filters);
        }

        @Override
        public int hashCode() {
            return pattern.hashCode() * 31 + filters.hashCode();
        }
    }
}
