/*
 * Counts feature usage in a settings document saved as usage-stats.yml, with a header node for
 * identity and times and a stats node for per-feature counters. load reads the file or creates a
 * fresh document. recordInvocation counts calls and distinct days. isStale decides from the
 * header's start time whether a report is due. sendStats uploads the whole file in the background,
 * then clears the counters and restarts the period.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Set;

import com.miratra.util.io.IoUtils;
import com.miratra.sc.application.Application;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UsageStats {
  private static final JdkLogger log = LoggerFactory.getLogger("sc.usageStats");

  // Ignoring intervals and always try sending.
  private static final boolean forceSending = Settings.getBoolean("usageStats.forceSending", false);

  /**
   * For createEmpty this is the empty path, which is no regular file, so sync reloads nothing and
   * sendStats sends nothing.
   */
  @NotNull
  private final Path file;
  /**
   * header and stats are nodes of this document, so one save writes both.
   */
  private final RootSettings document;
  private final Config header;
  private final Config stats;

  public static UsageStats createEmpty() {
    return new UsageStats(Paths.get(""), new RootSettings());
  }

  public static Path statsFile(@NotNull Application application) {
    return application.getSettingsDirectory().resolve("usage-stats.yml");
  }

  /**
   * A file that was migrated on load is added to modifiedFiles. Only a newly created document gets
   * a start time, so a loaded file that lacks "started" keeps 0 and is stale at once.
   */
  public static UsageStats load(@NotNull Application application, SettingsChangeListener changeListener, @NotNull Set<Path> modifiedFiles) {
    final Path file = statsFile(application);

    boolean created;
    final RootSettings document;
    BooleanFlag hasMigration = new BooleanFlag();
    if (Files.isRegularFile(file)) {
      created = false;
      document = ConfigIo.load(file, changeListener, hasMigration);
    } else {
      created = true;
      document = new RootSettings();
      document.setListener(changeListener);
    }
    if (hasMigration.isSet()) {
      modifiedFiles.add(file);
    }

    final UsageStats result = new UsageStats(file, document);
    if (created && result.header.getLong("started", 0) == 0) {
      result.header.putLong("started", System.currentTimeMillis());
    }
    return result;
  }

  /**
   * "started" serves as the last report time because sendStats resets it. Example: checkPeriodDays
   * 7 gives expected = now − 604,800,000 ms, so stats started at least 7 days ago are stale.
   */
  public static boolean isStale(@NotNull UsageStats usageStats, int checkPeriodDays) {
    if (forceSending) return true;
    final long now = System.currentTimeMillis();
    // 86400000 ms = one day
    final long expected = now - 86400000L * checkPeriodDays;
    final long lastReportTime = usageStats.header.getLong("started", 0);
    return (lastReportTime <= expected);
  }

  /**
   * Runs on the executor and returns quietly unless a uid is set and the stats file exists.
   * setDoOutput makes HttpURLConnection send a POST whose body is the file's bytes.
   */
  public static void sendStats(@NotNull String host, @NotNull UsageStats usageStats, @NotNull SettingsHolder settings, @NotNull ConnectionProvider connectionProvider,
      @NotNull BackgroundContext executor) {
    executor.execute(() -> {
      try {
        if (usageStats.header.getString("uid", null) == null) {
          return;
        }
        if (!Files.isRegularFile(usageStats.file)) {
          return;
        }

        final HttpURLConnection connection = (HttpURLConnection)HttpConnections.openConnection(new URL(host), settings, connectionProvider);
        connection.setDoOutput(true);
        connection.connect();
        final long transferTime = System.currentTimeMillis();

        // Mark time before transferring.
        usageStats.header.putLong("transferred", transferTime);
        // Saved with fsync before the copy, so the uploaded bytes carry the transfer time.
        usageStats.save(true);

        try (OutputStream out = connection.getOutputStream(); InputStream in = Files.newInputStream(usageStats.file)) {
          IoUtils.copy(in, out);
        }

        IoUtils.consumeResponse(connection);
        connection.disconnect();

        // Reset stats after a successful transfer.
        usageStats.stats.clear();
        // The next staleness check counts from this transfer.
        usageStats.header.putLong("started", transferTime);

        usageStats.save(true);
      } catch (IOException e) {
        // No save here, so the transfer is not retried automatically.
        log.error(e.getMessage(), e);
      }
    });
  }

  /**
   * getOrCreateNode makes both nodes exist even in an empty document, so other methods use them
   * without null checks.
   */
  private UsageStats(@NotNull Path file, @NotNull RootSettings document) {
    this.file = file;
    this.document = document;
    this.header = document.getOrCreateNode("header");
    this.stats = document.getOrCreateNode("stats");
  }

  /**
   * Identity is written only when both uid and licenseType are given. Otherwise those two keys are
   * removed, which makes sendStats skip, while build, os and osv remain.
   */
  public void setIdentity(@Nullable String uid, @Nullable String licenseType, int build, @NotNull String os, @NotNull String osVersion) {
    if (uid != null && licenseType != null) {
      header.putString("uid", uid);
      header.putString("licenseType", licenseType);
      header.putInt("build", build);
      header.putString("os", os);
      header.putString("osv", osVersion);
    } else {
      header.remove("uid");
      header.remove("licenseType");
    }
  }

  /**
   * Three calls on one day give invocations 3 and invocationDays 1; one more call on the next day
   * gives 4 and 2.
   */
  public void recordInvocation(@NotNull String feature) {
    final Config featureContext = stats.getOrCreateNode(feature);

    // Increment number of total invocations.
    featureContext.putInt("invocations", featureContext.getInt("invocations", 0) + 1);

    // Increment number of days invoked at all, but at most once per day.
    final int today = today();

    if (featureContext.getInt("invocationLast", 0) == today) {
      return;
    }

    featureContext.putInt("invocationLast", today);
    featureContext.putInt("invocationDays", featureContext.getInt("invocationDays", 0) + 1);
  }

  public void save(boolean fsync) {
    ConfigIo.save(document, file, fsync);
  }

  /**
   * Stores the statistics when they changed since the last store, or re-reads them from the file.
   */
  public void sync(boolean store) {
    if (store) {
      if (document.consumeChanged()) {
        save(true);
      }
      return;
    }
    if (Files.isRegularFile(file)) {
      // Merged into the nodes in place, so the header and stats nodes stay the ones held here.
      final RootSettings loaded = ConfigIo.load(file, null, new BooleanFlag());
      document.importMap(loaded.isSelectionEmpty());
      document.consumeChanged();
    }
  }

  /**
   * A feature with no node counts as 0.
   */
  public int getInvocations(@NotNull String feature) {
    final SettingsNode featureContext = stats.getNode(feature);
    return featureContext != null ? featureContext.getInt("invocations", 0) : 0;
  }

  /**
   * Forgets the feature's invocations, e.g. the mark of a start once the start has completed.
   */
  public void removeInvocations(@NotNull String feature) {
    stats.remove(feature);
  }

  public int getInvocationDays(@NotNull String feature) {
    final SettingsNode featureContext = stats.getNode(feature);
    return featureContext != null ? featureContext.getInt("invocationDays", 0) : 0;
  }

  /**
   * Packs the local calendar day into one int whose decimal digits read year, month, day, so each
   * day gets its own value and later days compare greater.
   */
  private static int today() {
    final LocalDate now = LocalDate.now();
    return now.getYear() * 10000 + now.getMonthValue() * 100 + now.getDayOfMonth();
  }
}
