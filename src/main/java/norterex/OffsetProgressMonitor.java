/*
 * Shifts progress reports by an offset before passing them to another monitor. The length-one
 * arrays act as shared cells, so any code holding the same arrays can change the offset or read
 * the flag and last progress.
 */
package norterex;

class OffsetProgressMonitor implements SvnProgressMonitor {
  final boolean[] progressStarted;
  final SvnProgressMonitor delegate;
  final long[] offsets;
  final long[] lastProgress;
  final SvnFetcher owner;

  OffsetProgressMonitor(SvnFetcher owner, boolean[] progressStarted, SvnProgressMonitor delegate, long[] offsets, long[] lastProgress) {
    this.owner = owner;
    this.progressStarted = progressStarted;
    this.delegate = delegate;
    this.offsets = offsets;
    this.lastProgress = lastProgress;
  }

  /**
   * Adds offsets[0] to both values: with offset 100, progress 5 of 20 reaches the delegate as 105
   * of 120. It also flags that progress has started and stores the unshifted progress in
   * lastProgress[0].
   */
  @Override
  public void report(long progress, long max) {
    progressStarted[0] = true;
    delegate.report(offsets[0] + progress, offsets[0] + max);
    lastProgress[0] = progress;
  }

  /**
   * Message reports pass through without the offset.
   */
  @Override
  public void report(long progress, String module, boolean integral, SvnProgressMessage message, long unit) {
    delegate.report(progress, module, integral, message, unit);
  }

  @Override
  public void done() {
    delegate.done();
  }
}
