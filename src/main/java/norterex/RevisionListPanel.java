/*
 * Status bar of a project view. It holds a text field, a selection count label, the items of its
 * StatusBarItems, a clone progress label and a progress bar. createControl must run before the
 * methods that touch these widgets, because they stay null until then. Busy count, pending text
 * and detail text are guarded by the object's lock and passed to the UI as snapshots, through
 * StatusDisplayUpdate or the throttled CountRefresher.
 */
package norterex;

import java.text.DateFormat;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevisionListPanel implements ViewBase, ProgressDisplay {
  private static final Comparable firstOrder = new SlotPriority(1);
  private static final Comparable secondOrder = new SlotPriority(2);
  private final StatusBarItems listeners;
  private final ThrottledRefresher refresher;
  final DateFormat dateFormat;

  private StatusTextField textLabel;
  private StatusLabel statusLabel;
  StatusLabel cloneLabel;
  private TaskbarProgressMonitor progressBar;
  OuterRefreshAction refreshJob;

  private ProgressInfo progressInfo;
  private String statusText;
  private Image statusImage;
  private int busyCount;
  String pendingText;
  String detailText;

  public RevisionListPanel(@NotNull DateFormat dateFormat, Shell shell) {
    if (dateFormat == null) throwNotNull(0);
    listeners = new StatusBarItems();
    this.dateFormat = dateFormat;
    // Detail text goes through this CountRefresher, which writes it into cloneLabel when it fires.
    refresher = new CountRefresher(this, 50, false, this);
    refreshJob = new StatusRefreshAction(this, 50, true, shell);
  }

  @Override
  public boolean isDisposed() {
    // Returns false before createControl, when the progress bar does not exist yet.
    return progressBar != null && progressBar.isDisposed();
  }

  @Override
  public void setText(String s) {
    textLabel.putText(firstOrder, s);
  }

  @Override
  public void setProgress(long l, long l1) {
    progressBar.setProgress(l, l1);
  }

  public void setBusy(boolean z) {
    String text;
    Image image;
    ProgressInfo info;
    int count;
    synchronized (this) {
      // Calls are counted, so true, true, false leaves busyCount at 1. Going busy clears pending
      // text only when the count becomes positive: from -1 it reaches 0 and the text is kept.
      // Leaving busy drops the detail text.
      busyCount += z ? 1 : -1;
      if (z && busyCount > 0) pendingText = null;
      Assertions.assertTrue(busyCount >= -1);
      text = statusText;
      image = statusImage;
      info = progressInfo;
      count = busyCount;
      if (!z) detailText = null;
    }
    // Values, busyCount included, are copied under the lock and passed on as one snapshot.
    updateDisplay(count, text, image, info);
  }

  public void setPendingText(String pendingText) {
    String text;
    Image image;
    ProgressInfo info;
    int count;
    synchronized (this) {
      this.pendingText = pendingText;
      text = statusText;
      image = statusImage;
      info = progressInfo;
      count = busyCount;
    }
    updateDisplay(count, text, image, info);
  }

  public void setDetailText(String detail) {
    synchronized (this) {
      // The text is stored under the lock before scheduling, so the refresher reads the latest
      // value when it fires.
      detailText = detail;
      refresher.schedule();
    }
  }

  public void updateCounts(int i, int i1) {
    // At most one count may be non-zero. Off the UI thread, the call is reposted with the same
    // values and returns at once. Example: (0, 3) shows "3 Files", (2, 0) shows "2 Directories",
    // (0, 1) shows "1 File", and (0, 0) clears the label.
    Assertions.assertTrue(i == 0 || i1 == 0);
    if (!ResourceManager.isUiThread()) {
      ResourceManager.runLater(() -> updateCounts(i, i1));
      return;
    }
    if (i1 > 0) {
      if (i1 == 1)
        statusLabel.setText("1 File");
      else statusLabel.setText(i1 + " Files");
    } else if (i > 0) {
      if (i == 1)
        statusLabel.setText("1 Directory");
      else statusLabel.setText(i + " Directories");
    } else {
      statusLabel.setText("");
    }
  }

  public Control createControl(Composite composite) {
    StatusBarBuilder builder = new StatusBarBuilder(composite);
    textLabel = builder.addTextField(TextFieldStyle.getDefault());
    statusLabel = builder.addLabel("888 Directories", "Indicates how many files or directories are selected.");
    listeners.addTo(builder);
    cloneLabel = builder.addLabel("Cloning (66%, 1234.00 MB)...", UiTexts.getProgressTooltip());
    progressBar = new TaskbarProgressMonitor(builder.getComposite());
    builder.addProgressMonitor(progressBar);
    return builder.getControl();
  }

  public void dispose() {
    ResourceManager.checkUiThread();
    synchronized (this) {
      // The action is cancelled only once; a second dispose finds null and does nothing.
      if (refreshJob != null) {
        refreshJob.cancel();
        refreshJob = null;
      }
    }
  }

  public void scheduleUpdate() {
    ResourceManager.runSyncFor(() -> {
      // refreshJob is null only after dispose, so a disposed panel leaves its progress bar as it
      // is.
      if (refreshJob == null) {
        return;
      }
      progressBar.reset();
    }, progressBar.getControl());
  }

  public StatusBarItems getListeners() {
    return listeners;
  }

  private void updateDisplay(int i, String s, Image image, @Nullable ProgressInfo info) {
    // The update runs later on the UI thread for the clone label's control, using the values
    // copied under the lock.
    ResourceManager.runLaterFor(new StatusDisplayUpdate(this, i, s, image, info), cloneLabel.getControl());
  }

  private static void throwNotNull(int i) {
    String s = String.format("Argument %s for @NotNull parameter must not be null", 0);
    throw new IllegalArgumentException(s);
  }
}
