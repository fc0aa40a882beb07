package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A directory of the working tree with the rules of its Git ignore file, linked to the directory
 * above it.
 */
public final class IgnoreDirectory {

    @NotNull
    private final IgnoreRules rules;

    public IgnoreDirectory(@NotNull IgnoreRules rules) {
        this.rules = rules;
    }

    /**
     * The directory of the rules, null for none.
     */
    @Nullable
    public static IgnoreDirectory of(@Nullable IgnoreRules rules) {
        return rules != null ? new IgnoreDirectory(rules) : null;
    }

    @Nullable
    public IgnoreDirectory getParent() {
        final IgnoreRules parent = rules.getParent();
        return parent != null ? new IgnoreDirectory(parent) : null;
    }

    /**
     * The ignore file, or null if the directory has none.
     */
    @Nullable
    public Path getIgnoreFile() {
        return rules.getFile();
    }

    /**
     * How the directory's own rules decide about the path; the deciding rule goes to the holder.
     *
     * @return null if no rule of this directory matches
     */
    @Nullable
    public IgnoreMatch match(@NotNull RepoPath path, boolean forDirectory, @NotNull ResultHolder ruleHolder) {
        final MatchCallback deciding = new MatchCallback();
        final IgnoreResult result = rules.match(path, forDirectory, deciding);
        if (result == null) {
            return null;
        }
        ruleHolder.set(deciding.getMatches().get(0));
        return result == IgnoreResult.IGNORED ? IgnoreMatch.IGNORED : IgnoreMatch.UNIGNORED;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof IgnoreDirectory && ((IgnoreDirectory) obj).rules == rules;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(rules);
    }
}
