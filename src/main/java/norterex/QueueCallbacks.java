package norterex;

/**
 * Told by a {@link TaskPipeline} about its tasks; called on the pipeline's thread except onSubmit,
 * which runs on the submitting thread.
 */
public interface QueueCallbacks {

    void onSubmit(Runnable task);

    void onDone(Runnable task);

    /**
     * The last queued task has finished and nothing else is queued.
     */
    void onIdle();
}
