/*
 * Holds one rule as three final fields set once by the constructor: a glob pattern, a property
 * name and a value that may be null. The class has no logic of its own and only hands the three
 * back through getters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Sets an SVN property to a value on the paths a pattern matches.
 */
public final class PropertyRule {
    private final GlobPattern pattern;
    private final String name;
    /**
     * Null is accepted here and returned unchanged by getValue; what a null value means is up to
     * the code that reads the rule.
     */
    @Nullable
    private final SVNPropertyValue value;

    public PropertyRule(@NotNull GlobPattern pattern, @NotNull String name, @Nullable SVNPropertyValue value) {
        this.pattern = pattern;
        this.name = name;
        this.value = value;
    }

    @NotNull
    public GlobPattern getPattern() {
        return pattern;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Nullable
    public SVNPropertyValue getValue() {
        return value;
    }
}
