package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LogSource {

    public static final LogSource WORKING_TREE = new WorkingTreeSource();

    /**
     * No source: a log that was not loaded from anything.
     */
    public static final LogSource NONE = new LogSource() {
        @Override
        public String toString() {
            return "none";
        }
    };

    /**
     * Working-tree sources are named by location, and any location other than working tree or
     * index throws; any other source must be a CommitLogSource and is named by its shortened commit id.
     */
    public static String getDisplayName(@NotNull LogSource source, @Nullable Kind location) {
        if (source == WORKING_TREE) {
            if (Kind.isWorkingTree(location)) {
                return "Working Tree";
            } else if (location == Kind.index) {
                return "Index";
            } else {
                throw new WrappedException();
            }
        }
        return CommitIdFormat.shorten(((CommitLogSource) source).commitId);
    }

    @NotNull
    public static LogSource forRef(@NotNull CommitId commitId) {
        return new CommitLogSource(commitId);
    }

    /**
     * Package-private so only classes in this package can add source kinds.
     */
    LogSource() {

    }
}
