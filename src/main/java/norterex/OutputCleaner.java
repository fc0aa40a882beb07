/*
 * Root entry of the output tree that holds OutputBlocks newest first and removes finished ones,
 * either all of them or those older than the configured age. Each change re-evaluates the clean
 * action's state, and blocks call scheduleCleanup after completing. Removal runs on the event
 * thread under the CleanLock from setLock, which must be set before cleanAll or cleanExpired is
 * called.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class OutputCleaner extends OutputEntry {
    /**
     * Minutes times 60000 gives milliseconds, so the default of 60 yields 3,600,000; a setting of
     * 0 makes cleanExpired do nothing.
     */
    private static final long autoCleanAgeMillis = 60000L
            * new @QPropDescI(key = "output.autoCleanAgeMinutes", max = 10080, def = 60, desc = "The age of output messages that should be considered as too old, so they may be cleared. Set to `0` to disable automatic clearing.") AutoCleanAgeProperty()
            .getValue();
    private final ActionBase cleaner = new OutputCleanAction(this);
    private CleanLock lock;

    public OutputCleaner() {
        this.cleaner.refreshState();
    }

    @Override
    @Nullable
    public EventHandler getIcon() {
        return null;
    }

    @Override
    public void render(@NotNull Renderer painter) {
    }

    public ActionBase getCleaner() {
        return this.cleaner;
    }

    public void cleanAll() {
        // An age of 0 removes every completed block, while running blocks, whose start time is 0,
        // are kept.
        this.cleanBlocks(0L, false);
    }

    public void cleanExpired() {
        if (autoCleanAgeMillis > 0L) {
            this.cleanBlocks(autoCleanAgeMillis, false);
        }
    }

    public void addBlock(OutputBlock block) {
        // Inserting at index 0 keeps the newest block first, so the block that ignoreLast protects
        // is the newest one.
        this.insert(0, block);
        this.cleaner.refreshState();
    }

    public void scheduleCleanup() {
        this.cleaner.refreshState();
    }

    public void setLock(CleanLock lock) {
        this.lock = lock;
    }

    private void cleanBlocks(long ageMillis, boolean ignoreLast) {
        ResourceManager.assertEventThread();
        this.lock.acquire();

        try {
            Iterator iterator = this.getExpiredBlocks(ageMillis, ignoreLast).iterator();

            while(iterator.hasNext()) {
                OutputBlock block = (OutputBlock)iterator.next();
                this.remove(block);
            }
        } finally {
            this.lock.release();
        }

        this.cleaner.refreshState();
    }

    // Finished blocks older than the given age; with ignoreLast the first block is kept unless it is the only one.
    final List getExpiredBlocks(long ageMillis, boolean ignoreLast) {
        List children = this.getChildren();
        List result = new ArrayList(children.size());
        long currentTimeMillis = System.currentTimeMillis();
        Iterator iterator = children.iterator();
        int i = 0;

        while(iterator.hasNext()) {
            OutputBlock next = (OutputBlock)iterator.next();
            long startTime = next.getStartTime();
            // Example with a one-hour age: a block finished 90 minutes ago is collected, and one
            // finished 30 minutes ago is not.
            if (startTime != 0L && (!ignoreLast || i != 0 || !iterator.hasNext()) && (ageMillis <= 0L || currentTimeMillis - startTime >= ageMillis)) {
                result.add(next);
            }

            ++i;
        }

        return result;
    }
}
