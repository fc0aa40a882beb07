/*
 * An immutable key that pairs a log source with an optional commit target. equals and hashCode
 * compare both parts, so keys built from equal parts act as the same key in hash collections.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogSourceKey {

    private final LogSource source;
    private final CommitLogSource target;

    @Override
    public String toString() {
        // Without a target the text is the source alone, for example "none" for LogSource.NONE;
        // with one, the two are joined by "-".
        return source + (target != null ? "-" + target : "");
    }

    @NotNull
    public LogSource getSource() {
        return source;
    }

    @Nullable
    public CommitLogSource getTarget() {
        return target;
    }

    public LogSourceKey(@NotNull LogSource source, @Nullable CommitLogSource target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public int hashCode() {
        // A null target contributes 0, leaving the source's hash on its own.
        return source.hashCode() ^ (target != null ? target.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj.getClass() == getClass()) {
            LogSourceKey logsourcekey = (LogSourceKey) obj;
            // Objects.equals makes a null target match only another null target.
            return Objects.equals(source, logsourcekey.source) && Objects.equals(target, logsourcekey.target);
        } else {
            return false;
        }
    }
}
