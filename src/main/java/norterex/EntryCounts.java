package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Size of a refreshed repository tree: the entries, the nested repositories and, if measured, the
 * time the refresh took in milliseconds.
 */
public final class EntryCounts {
    private final int entries;
    private final int repositories;
    @Nullable
    private final Long duration;

    public EntryCounts(int entries, int repositories, @Nullable Long duration) {
        this.entries = entries;
        this.repositories = repositories;
        this.duration = duration;
    }

    public int getEntries() {
        return entries;
    }

    public int getRepositories() {
        return repositories;
    }

    @Nullable
    public Long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return entries + " entries, " + repositories + " repositories" + (duration != null ? ", " + duration + "ms" : "");
    }
}
