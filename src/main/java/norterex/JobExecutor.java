package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs background jobs.
 */
public interface JobExecutor {
    void submit(@NotNull RefListFilter job);

    /** Drops the jobs not yet started; a running job is cancelled through its monitor. */
    void stop();
}
