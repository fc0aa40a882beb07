package norterex;

import com.miratra.q.io.RunningProcess;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the process a command currently runs, so the user can stop it.
 */
public interface ProcessTracker {
    /** Sets the running process, null once no process runs. */
    void setProcess(@Nullable RunningProcess process);
}
