package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Rule for the refs below a path: it matches the listed ref names, and says whether matching refs
 * are included or excluded.
 */
public class RefFilterRule {
    @NotNull
    private final String prefix;
    private final boolean include;
    @NotNull
    private final Set<String> names;

    /**
     * A rule built from the given refs; names are taken from ref entries, other items as text.
     */
    @NotNull
    public static RefFilterRule of(@NotNull String prefix, @NotNull Collection refs, boolean include) {
        Set<String> names = new LinkedHashSet<>();
        for (Object ref : refs) {
            names.add(ref instanceof RefEntry ? ((RefEntry) ref).getName() : String.valueOf(ref));
        }
        return new RefFilterRule(prefix, include, names);
    }

    public RefFilterRule(@NotNull String prefix, boolean include) {
        this(prefix, include, Collections.emptySet());
    }

    private RefFilterRule(@NotNull String prefix, boolean include, @NotNull Set<String> names) {
        this.prefix = prefix;
        this.include = include;
        this.names = Collections.unmodifiableSet(names);
    }

    @NotNull
    public String getPrefix() {
        return prefix;
    }

    public boolean isInclude() {
        return include;
    }

    /**
     * Whether the rule matches the ref name.
     */
    public boolean accepts(String name, boolean isTag) {
        return names.contains(name);
    }
}
