/*
 * Scheduled task that rebuilds a block's tree entries under the block's monitor and the SyncLock,
 * then publishes the block through that lock.
 */
package norterex;

class OutputSynchronizerWorker extends ScheduledTask {
    final OutputBlock output;
    final SyncLock lock;
    final OutputSynchronizer owner;

    OutputSynchronizerWorker(OutputSynchronizer owner, int delay, boolean immediate, ViewBase view, OutputBlock output, SyncLock lock) {
        super(delay, immediate, view);
        this.owner = owner;
        this.output = output;
        this.lock = lock;
    }

    @Override
    protected void execute() {
        // Does nothing while the block has no owner entry in the output tree.
        if (this.output.getOwner() != null) {
            synchronized(this.output) {
                OutputSynchronizer.log.info("Synchronizing.");
                this.output.synchronize(this.lock);
                this.lock.publish(this.output, true);
            }
        }
    }
}
