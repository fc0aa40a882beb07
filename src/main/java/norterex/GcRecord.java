package norterex;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * When a repository was last checked for too many loose objects.
 */
public class GcRecord {
    @Nullable
    private Date lastDate;

    public GcRecord(@Nullable Date lastDate) {
        this.lastDate = lastDate;
    }

    /** The time of the last completed check, null if there was none. */
    @Nullable
    public synchronized Date getLastDate() {
        return lastDate;
    }

    /** Records a completed check now; the next one is due an interval later. */
    public synchronized void complete() {
        lastDate = new Date();
    }
}
