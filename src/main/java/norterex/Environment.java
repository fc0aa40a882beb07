/*
 * Gathers process-wide facts behind one shared instance. Debug and mode switches come from system
 * properties: the constants are read once when the class loads, while the static methods read the
 * properties again on each call. initialize records the settings root and whether this is a first
 * run; until it is called, the location is null and isFirstRun is false. Other helpers format
 * object identities for log lines, and the version and build getters pass each call on to
 * BetaInfo.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The running program: product and build facts, and the debug switches read from system
 * properties ("norterex.debug", "norterex.development" and the like).
 */
public final class Environment implements AppSession {

    private static final Environment INSTANCE = new Environment();

    // A beta past its grace period; see BetaInfo.getLicenseStatus.
    public static final Boolean EXPIRED_STATE = Boolean.FALSE;

    /**
     * Setting "norterex.debug" after this class has loaded changes isDebugMode but not these
     * constants.
     */
    public static final boolean DEBUG = isDebugMode();
    public static final boolean DEBUG_MODE = DEBUG;
    public static final boolean debug = DEBUG;
    public static final boolean debugging = DEBUG;
    public static final boolean isDevelopment = isDevelopment();
    public static final boolean developerMode = isDevelopment;
    /**
     * Needs both the debug switch and "norterex.debug.extended".
     */
    public static final boolean extendedDebug = DEBUG && Boolean.getBoolean("norterex.debug.extended");
    public static final boolean isTesting = Boolean.getBoolean("norterex.testing");
    /**
     * Either the AWT headless property or "norterex.headless" is enough.
     */
    public static final boolean headless = isHeadless();
    public static final boolean suppressId = Boolean.getBoolean("norterex.suppressId");
    // Default of checks that can be switched off in the settings.
    public static final boolean DEFAULT = true;
    // Reading named pipes of the working tree would block, so it is off unless asked for.
    public static final boolean READ_PIPE_DISABLED = !Boolean.getBoolean("norterex.allowReadPipe");

    /**
     * volatile, so a root stored by initialize on one thread is seen by the others.
     */
    @Nullable
    private static volatile Path settingsLocation;
    private static volatile boolean firstRun;

    private Environment() {
    }

    @NotNull
    public static Environment get() {
        return INSTANCE;
    }

    @NotNull
    public static Environment getCurrent() {
        return INSTANCE;
    }

    /**
     * Called once the settings root exists; a root without preferences means a first run.
     */
    public static void initialize(@NotNull Path settingsRoot) {
        settingsLocation = settingsRoot;
        // A fresh, empty settings directory has no preferences.yml, so it counts as a first run.
        firstRun = !Files.exists(settingsRoot.resolve("preferences.yml"));
    }

    @Nullable
    public static Path getSettingsLocation() {
        return settingsLocation;
    }

    @NotNull
    public static BuildInfo getBuildInfo() {
        // Loads the build facts again on each call; nothing is cached here.
        return BuildInfoReader.load("/norterex/build");
    }

    public static boolean isDebugMode() {
        return Boolean.getBoolean("norterex.debug");
    }

    public static boolean isDebug() {
        return isDebugMode();
    }

    public static boolean isDebugEnabled() {
        return isDebugMode();
    }

    // Diagnostics that report problems loudly instead of only logging them.
    public static boolean isEnabled() {
        return isDebugMode() || isDevelopment();
    }

    public static boolean isDevelopment() {
        // Code run from a class directory rather than a packaged file counts as development even
        // without the property.
        return Boolean.getBoolean("norterex.development") || !isPackaged();
    }

    public static boolean isPackaged() {
        // A class loaded from a regular file such as a jar counts as packaged; a directory or a
        // null location does not.
        Path location = ClassLocations.getLocation(Environment.class);
        return location != null && Files.isRegularFile(location);
    }

    public static boolean isReleaseBuild() {
        // isDebugBuild is the exact inverse, so an unpackaged or debug run is a debug build.
        return isPackaged() && !isDebugMode();
    }

    public static boolean isDebugBuild() {
        return !isReleaseBuild();
    }

    public static boolean isAssertionsEnabled() {
        boolean enabled = false;
        // The assignment runs only when assertions are enabled (-ea), so enabled becomes true only
        // then; otherwise the build kind decides.
        assert enabled = true;
        return enabled || isDebugBuild();
    }

    public static boolean isHeadless() {
        return Boolean.getBoolean("java.awt.headless") || Boolean.getBoolean("norterex.headless");
    }

    public static boolean isRestricted() {
        return Boolean.getBoolean("norterex.restricted");
    }

    public static boolean isCompact() {
        return Boolean.getBoolean("norterex.compact");
    }

    public static boolean isDeadlockLogging() {
        return isDevelopment() || isDebugMode();
    }

    /**
     * Identity of an object for logs, e.g. "@1b6d3586", without calling its toString.
     */
    @NotNull
    public static String describe(@Nullable Object object) {
        // Uses the identity hash in hex, so toString is never called and equal objects still
        // differ; null gives "@null".
        return object == null ? "@null" : "@" + Integer.toHexString(System.identityHashCode(object));
    }

    @NotNull
    public static String identitySuffix(@Nullable Object object) {
        return describe(object);
    }

    @NotNull
    public static String identityOf(@Nullable Object object) {
        return describe(object);
    }

    @NotNull
    public static String toIdString(@Nullable Object object) {
        // For example "ArrayList@1b6d3586"; null gives "null" with no @.
        return object == null ? "null" : object.getClass().getSimpleName() + describe(object);
    }

    @NotNull
    public static String toDebugString(@Nullable Object object) {
        // Unlike describe, this calls the object's toString.
        return object == null ? "null" : object + describe(object);
    }

    @NotNull
    public static String getShellInfo(@Nullable Shell shell) {
        if (shell == null) {
            return ", no shell";
        }
        // The leading comma lets callers append the result to other log text; a disposed shell
        // still shows its identity.
        return shell.isDisposed() ? ", disposed shell" + describe(shell) : ", shell" + describe(shell);
    }

    @NotNull
    public static String getContext() {
        return "thread=" + Thread.currentThread().getName();
    }

    @NotNull
    public String getAppName() {
        return "NorteRex";
    }

    @NotNull
    public String getProductId() {
        return "norterex";
    }

    @Override
    @NotNull
    public String getVersion() {
        return BetaInfo.getInstance().getVersion();
    }

    @Override
    @NotNull
    public String getDisplayedVersion() {
        return BetaInfo.getInstance().getDisplayedVersion();
    }

    @Override
    @NotNull
    public String getReleaseName() {
        return BetaInfo.getInstance().getReleaseName();
    }

    @Override
    public Date getReleaseDate() {
        return BetaInfo.getInstance().getReleaseDate();
    }

    @Override
    @Nullable
    public String getCommitId() {
        return BetaInfo.getInstance().getCommitId();
    }

    @Override
    public boolean isBeta() {
        return BetaInfo.getInstance().isBeta();
    }

    @Override
    public int getBuildNumber() {
        return BetaInfo.getInstance().getBuildNumber();
    }

    @Override
    @NotNull
    public Date getBuildDate() {
        return BetaInfo.getInstance().getBuildDate();
    }

    @Nullable
    public Boolean getBetaExpiredState() {
        return BetaInfo.getInstance().getLicenseStatus();
    }

    public boolean isExpired(boolean isRegularLicense) {
        return BetaInfo.getInstance().isExpired(isRegularLicense);
    }

    @NotNull
    public String getDownloadUrl() {
        return BetaInfo.getInstance().getDownloadUrl();
    }

    /**
     * Reads the static flag, which stays false until initialize has run.
     */
    public boolean isFirstRun() {
        return firstRun;
    }
}
