package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The options a comparison runs with, fixed when it is scheduled.
 */
public final class CompareOptions {
    @NotNull
    private final WhitespaceIgnoreType whitespaceIgnoreType;
    private final boolean ignoreCase;
    private final boolean trimInnerLineChanges;
    @NotNull
    private final InnerLineComparison innerLineComparison;
    @NotNull
    private final InnerLineOptions innerLineOptions;

    public CompareOptions(@NotNull WhitespaceIgnoreType whitespaceIgnoreType, boolean ignoreCase, boolean trimInnerLineChanges,
                          @NotNull InnerLineComparison innerLineComparison, @NotNull InnerLineOptions innerLineOptions) {
        this.whitespaceIgnoreType = whitespaceIgnoreType;
        this.ignoreCase = ignoreCase;
        this.trimInnerLineChanges = trimInnerLineChanges;
        this.innerLineComparison = innerLineComparison;
        this.innerLineOptions = innerLineOptions;
    }

    @NotNull
    public WhitespaceIgnoreType getWhitespaceIgnoreType() {
        return whitespaceIgnoreType;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public boolean isTrimInnerLineChanges() {
        return trimInnerLineChanges;
    }

    @NotNull
    public InnerLineComparison getInnerLineComparison() {
        return innerLineComparison;
    }

    @NotNull
    public InnerLineOptions getInnerLineOptions() {
        return innerLineOptions;
    }

    /**
     * How lines are matched: by the whitespace handling and case sensitivity of these options.
     */
    @NotNull
    public LineMatcherOptions getLineOptions() {
        return new LineMatcherOptions(whitespaceIgnoreType, ignoreCase);
    }

    /**
     * How changes are searched; the default search for every inner-line comparison.
     */
    @NotNull
    public MatchOptions getMatchOptions() {
        return new MatchOptions(0);
    }
}
