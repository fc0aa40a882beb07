/*
 * Wraps an OutputSynchronizerWorker so that each request to copy a block's lines into its tree
 * entries is logged and then triggers the scheduled task.
 */
package norterex;

final class OutputSynchronizer {
    static final JdkLogger log = LoggerFactory.getLogger("norterex.output.synchronizer");
    private final ScheduledTask synchronizer;

    public OutputSynchronizer(OutputBlock output, SyncLock lock) {
        this.synchronizer = new OutputSynchronizerWorker(this, 20, false, lock, output, lock);
    }

    public void requestSynchronize() {
        log.info("Synchronize requested.");
        this.synchronizer.trigger();
    }
}
