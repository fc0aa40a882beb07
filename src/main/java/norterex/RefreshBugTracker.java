/*
 * Switches on debug logging of refresh events once manual refreshes come too often, or as soon as
 * start is called. From then on, each event description passed to logEvent goes to a dedicated
 * logger. Timestamps of the last ten manual refreshes are kept newest first and tested against
 * three frequency thresholds. The enable flag is only read and written under the class lock, and
 * nothing here turns it off again.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public final class RefreshBugTracker {
  private static final JdkLogger log =
      LoggerFactory.getLogger("sc.vcs.model.refresh.problem");
  private static final List refreshTimestamps = new ArrayList();
  private static boolean trackingEnabled;

  public static void trackRefresh() {
    ResourceManager.ensureInitialized();
    // The newest timestamp goes to index 0, so index i is the i-th earlier refresh.
    refreshTimestamps.add(0, Long.valueOf(System.currentTimeMillis()));

    // do not keep too many timestamps
    while (refreshTimestamps.size() > 10) {
      refreshTimestamps.remove(refreshTimestamps.size() - 1);
    }

    // Tracking turns on if 3 refreshes fall within 60 s, 4 within 120 s, or 5 within 600 s, all
    // counted from this one.
    if (isRefreshFrequent(3, 60) || isRefreshFrequent(4, 120) ||
        isRefreshFrequent(5, 600)) {
      synchronized (RefreshBugTracker.class) {
        trackingEnabled = true;
      }
    }

    logEvent("ScRefreshBugTracking.manualRefreshInvoked");
  }

  /**
   * Turns the tracing of refreshes on at once, without waiting for frequent manual refreshes;
   * like those, it stays on.
   */
  public static void start() {
    synchronized (RefreshBugTracker.class) {
      trackingEnabled = true;
    }
    logEvent("ScRefreshBugTracking.started");
  }

  public static void logEvent(String description) {
    // Only the flag check is under the lock; the debug call itself runs outside it.
    synchronized (RefreshBugTracker.class) {
      if (!trackingEnabled) {
        return;
      }
    }

    log.debug(description);
  }

  /**
   * Compares the newest timestamp with the one refreshes-1 places back. For example, with
   * refreshes 3 and takesSeconds 60, index 2 must be less than 60000 ms older than index 0. With
   * fewer than refreshes stored timestamps the loop ends early and the result is false.
   */
  private static boolean isRefreshFrequent(int refreshes, int takesSeconds) {
    long first = ((Long)refreshTimestamps.get(0)).longValue();
    for (int i = 1; i <= refreshes - 1 && i < refreshTimestamps.size(); i++) {
      long current = ((Long)refreshTimestamps.get(i)).longValue();
      if (i == refreshes - 1) {
        return first - current < takesSeconds * 1000;
      }
    }

    return false;
  }
}
