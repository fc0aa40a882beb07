/*
 * Handles application startup: copying bundled defaults into the settings folder, preparing native
 * library folders for SWT and JNA, creating the SWT Display with optional translations, setting up
 * logging, and resolving themes. Themes are resolved through chains of "extends" files, and the
 * same loader also exports a commented template. Instance methods run after the constructor has
 * loaded Settings, and many of them read flags from it. They register GC notification logging,
 * check the Java runtime, build thread dumps, show startup, support and update notifications,
 * start a deadlock detector, and publish license details. Most state is shared through JVM system
 * properties such as swt.library.path, jna.boot.library.path, http.agent and the license-prefixed
 * keys, so each must be set before the library that reads it loads.
 */
package com.miratra.sc.application;

import com.sun.jna.Callback;
import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.management.OperatingSystemMXBean;
import com.miratra.q.gui.theme.DefaultTheme;
import com.miratra.q.gui.theme.QPropertyTheme;
import com.miratra.q.gui.theme.Theme;
import com.miratra.q.gui.theme.ThemeManager;
import com.miratra.q.io.CopyOptions;
import com.miratra.q.io.IoUtils;
import com.miratra.q.io.PathUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.TabularDataSupport;

import lombok.SneakyThrows;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppNotification;
import norterex.ClassLocations;
import norterex.Comparators;
import norterex.CollectionUtils;
import norterex.Composites;
import norterex.Dialogs;
import norterex.EnumerationIterator;
import norterex.Environment;
import norterex.FileFilter;
import norterex.GlobFilter;
import norterex.I18n;
import norterex.Icon;
import norterex.JavaVersion;
import norterex.KeyComparator;
import norterex.LicenseCheckResult;
import norterex.LicenseDetails;
import norterex.LicenseKeys;
import norterex.LicenseState;
import norterex.LicenseValidator;
import norterex.LogFileHandler;
import norterex.JdkLogger;
import norterex.LoggerFactory;
import norterex.NotificationContext;
import norterex.UiPlatform;
import norterex.ExtractionOptions;
import norterex.AppSession;
import norterex.Assertions;
import norterex.BackgroundContext;
import norterex.RepositoryLabels;
import norterex.ResourceManager;
import norterex.Settings;
import norterex.StringHelpers;
import norterex.SwtDefaults;
import norterex.WrappedException;

/**
 * Instances act as the owner passed to every notification and to the deadlock detector thread, so
 * subclasses provide the object those collaborators receive.
 */
public abstract class ApplicationBase {

    /**
     * Copies a bundled file from the defaults root to the same relative location under the
     * settings root, keeping any copy the user already has.
     */
    protected static void copyDefaultFile(String relativePath, Application application) {
        copyRelativeFile(relativePath, application.getDefaultsRoot(), application.getSettingsRoot());
    }

    /**
     * @param relativePath target path relative to settings and resource root
     * @param resourceRoot root of resource directory
     * @param targetRoot   root of settings or etc directory
     */
    protected static void copyRelativeFile(String relativePath, final Path resourceRoot, final Path targetRoot) {
        // Both roots resolve the same relative path, so "a/b.xml" maps defaultsRoot/a/b.xml to
        // settingsRoot/a/b.xml.
        final Path sourcePath = resourceRoot.resolve(relativePath);
        final Path targetPath = targetRoot.resolve(relativePath);

        copyIfMissing(sourcePath, targetPath);
    }

    protected static void copyIfMissing(@NotNull Path source, @NotNull Path target) {
        copyRegularFile(source, target, false);
    }

    /**
     * Returns without copying in three cases: the target exists and replaceExisting is false, the
     * source is missing or not a regular file, or the copy throws IOException. The caller cannot
     * tell which case happened.
     */
    protected static void copyRegularFile(@NotNull Path source, @NotNull Path target, boolean replaceExisting) {
        if (!replaceExisting && Files.exists(target)) {
            return;
        }

        if (!Files.isRegularFile(source)) {
            return;
        }

        try {
            IoUtils.copyFile(source, target, true);
        } catch (IOException e) {
            // ignore
        }
    }

    @SneakyThrows
    public static void setUpSwtLibraryPath(Application application, final JdkLogger logger) {
        if (System.getProperty("swt.library.path") != null) {
            return; // do not override an explicitly set value
        }

        final Path swtLibDir = application.getSettingsRoot().toAbsolutePath().resolve("swt.tmp");

        if (Files.isDirectory(swtLibDir)) {
            long now = System.currentTimeMillis();
            // 24*60*60*1000 is 86,400,000 ms, which fits in int arithmetic before being subtracted
            // from the long timestamp.
            long dayAgo = now - 24 * 60 * 60 * 1000;

            FileVisitor<Path> fileVisitor = new OldTempFileCleaner(swtLibDir, dayAgo, logger);
            Files.walkFileTree(swtLibDir, fileVisitor);
        }

        // Runs after the optional walk so that a first run, with no folder yet, still gets one; on
        // later runs createDirectories leaves the existing folder as is.
        Files.createDirectories(swtLibDir);

        // Writing into System.getProperties() sets the same property System.setProperty would. SWT
        // reads swt.library.path when it loads its native library, so this has to happen before
        // the Display is created.
        System.getProperties().put("swt.library.path", swtLibDir.toString());
    }

    /**
     * @noinspection unused
     */
    @Deprecated
    public static Display createDisplay(Application application, String icon, boolean closeHandles) {
        // No bundle is passed, so the translation step in createDisplayWithBundle is skipped and
        // targetClass has no effect on this path.
        return createDisplayForClass(application, icon, closeHandles, ApplicationBase.class);
    }

    protected static Display createDisplayForClass(Application application, String icon, boolean closeHandles, Class targetClass) {
        return createDisplayWithBundle(application, icon, closeHandles, targetClass, null);
    }

    /**
     * On Windows the display id also carries the application root, so two installs in different
     * folders produce different ids, e.g. getLabelB plus "-" plus the root path.
     */
    protected static Display createDisplayWithBundle(Application application, String icon, boolean closeHandles, Class targetClass, @Nullable String bundle) {
        String id = RepositoryLabels.getLabelB();
        if (UiPlatform.isWindows()) {
            id += "-" + application.getApplicationRoot();
        }

        // Handle logging defaults to on in development, in testing, or when closeHandles is true,
        // and the handles.log setting overrides that default. Only when it is on is the icon
        // string passed to createDisplay as the hint; otherwise the hint is null.
        boolean logFileHandles = Settings.getBoolean("handles.log", Environment.isDevelopment || Environment.isTesting || closeHandles);
        String fileHandleHint = logFileHandles ? icon : null;
        Display result = ResourceManager.createDisplay(id, fileHandleHint);

        Locale defaultLocale = Locale.getDefault();
        String defaultLanguage = Settings.getString(I18n.LANGUAGE_KEY);
        // Translations load only when a bundle name is given and either the JVM locale language is
        // "zh" or a language is set explicitly in Settings. A failed load is logged and ends the
        // process with status 0.
        if (bundle != null && (Objects.equals("zh", defaultLocale.getLanguage()) || defaultLanguage != null)) {
            JdkLogger logger = LoggerFactory.getLogger("sc.i18n");
            try {
                I18n.load(targetClass, bundle, logger);
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
                System.exit(0);
            }
        }

        return result;
    }

    /**
     * Applies SWT and widget defaults before FileFilter is installed with the given repository.
     */
    public static void configureLookAndFeel(final BackgroundContext repository) {
        SwtDefaults.configureSwt(true);
        SwtDefaults.configureWidgets(true);
        FileFilter.install(repository);
    }

    /**
     * Keeps only the part after the last slash of resourcePath, e.g. "/conf/logback.xml" becomes
     * "logback.xml". The classpath resource is copied there only when no regular file exists, so
     * later edits to the settings copy are kept. Environment.initialize runs last, after the file
     * handler is registered.
     */
    @SneakyThrows
    public static void initLogging(Application application, String resourcePath, @Nullable Path logPath) {
        int slashPos = resourcePath.lastIndexOf("/");
        String relativePath = slashPos >= 0 ? resourcePath.substring(slashPos + 1) : resourcePath;

        final Path settingsPath = application.getSettingsRoot().resolve(relativePath);

        if (!Files.isRegularFile(settingsPath)) {
            URL logbackUrl = Assertions.notNull(ClassLocations.getResourceUrl(ApplicationBase.class, resourcePath));
            IoUtils.copyUrl(logbackUrl, settingsPath, CopyOptions.REPLACE);
        }

        // Without an explicit path, logs go to settingsRoot/logs/log.txt. The parent folder is
        // created in either case before the handler opens the file.
        if (logPath == null) {
            logPath = application.getSettingsRoot().resolve("logs/log.txt");
        }
        Files.createDirectories(logPath.getParent());
        LoggerFactory.addHandler(new LogFileHandler(settingsPath, logPath));

        Environment.initialize(application.getSettingsRoot());
    }

    /**
     * Maps customTheme keywords to paths. "light" and "dark" also switch the macOS native
     * appearance; "darkDefault" does not. "auto" picks darkTheme on Windows or darkDefaultTheme
     * elsewhere when the display is dark, and picks no theme when it is light. Any other value is
     * used as a path or resource name directly. Returns the loaded theme's preferredEditorTheme,
     * which is null if the file lacks that key. If nothing is loaded, the method falls back to
     * DefaultTheme and "light".
     */
    protected static String applyTheme(
            Display display,
            @Nullable String customTheme,
            @NotNull String lightTheme,
            @NotNull String darkTheme,
            @NotNull String darkDefaultTheme
    ) {
        final JdkLogger logger = LoggerFactory.getLogger("theme");

        logger.info("Loading theme " + customTheme);

        ThemeManager themeManager = new ThemeManager(display);
        Theme theme = null;
        String editorTheme = null;

        String themePath = customTheme;

        if (themePath != null) {
            if (themePath.equals("light")) {
                themePath = lightTheme;
                if (UiPlatform.isMacOs()) {
                    setCocoaTheme(false, display, logger);
                }
            }
            else if (themePath.equals("dark")) {
                themePath = darkTheme;
                if (UiPlatform.isMacOs()) {
                    setCocoaTheme(true, display, logger);
                }
            }
            else if (themePath.equals("darkDefault")) {
                themePath = darkDefaultTheme;
            }
            else if (themePath.equals("auto")) {
                boolean darkTheme1 = Composites.isDarkTheme(display);

                // Example: on Linux with a dark desktop, "auto" becomes darkDefaultTheme; with a
                // light desktop themePath becomes null and the DefaultTheme branch below is used.
                themePath = darkTheme1
                        ? UiPlatform.isWindows() ? darkTheme : darkDefaultTheme
                        : null;
            }

            if (themePath != null) {
                // A fresh set for each top-level load collects visited theme files, which
                // loadTheme uses to stop extends cycles.
                Properties themeValues = loadTheme(themePath, logger, new HashSet<String>());
                if (themeValues != null) {
                    editorTheme = themeValues.getProperty("preferredEditorTheme");
                    theme = new QPropertyTheme(themeValues);
                }
            }
        }

        if (theme == null) {
            theme = new DefaultTheme();
            editorTheme = "light";
        }

        themeManager.setTheme(theme);

        return editorTheme;
    }

    /**
     * The Cocoa OS class exists only in the macOS SWT build, so it is reached by reflection
     * through the display's class loader. Any reflection failure is logged and the theme is still
     * applied.
     */
    private static void setCocoaTheme(boolean dark, Display display, JdkLogger logger) {
        try {
            Class<?> classCocoaOs = display.getClass().getClassLoader().loadClass("org.eclipse.swt.internal.cocoa.OS");
            Method method = classCocoaOs.getDeclaredMethod("setTheme", boolean.class);
            method.invoke(null, dark);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            logger.error(e);
        }
    }

    /**
     * Reads themePath as an absolute regular file if it parses as one, and otherwise as the
     * classpath resource "/" + themePath. It then merges the extends chain: base values only fill
     * keys the child leaves unset, so the nearest definition wins. Returns null when this theme
     * cannot be read. If a base fails to load, it is skipped and the child is still returned.
     */
    @Nullable
    private static Properties loadTheme(String themePath, JdkLogger logger, Set<String> baseThemes) {
        final Properties result;

        Path overridePath = PathUtils.parsePath(themePath);
        if (overridePath != null && overridePath.isAbsolute() && Files.isRegularFile(overridePath)) {
            result = new Properties();
            try (InputStream inputStream = Files.newInputStream(overridePath)) {
                result.load(inputStream);
            } catch (IOException | IllegalArgumentException e) {
                logger.error("Error loading theme file " + overridePath, e);
                return null;
            }
            // Only file-based themes are recorded here; themes read from classpath resources are
            // not added to baseThemes.
            baseThemes.add(themePath);
        }
        else {
            result = new Properties();
            String resourcePath = '/' + themePath;
            try (InputStream themeStream = ClassLocations.getResourceAsStream(resourcePath)) {
                if (themeStream == null) {
                    throw new IOException("No theme file or resource " + themePath);
                }
                result.load(themeStream);
            } catch (IOException e) {
                logger.error("Error loading theme resource " + themePath, e);
                return null;
            }
        }

        // Example: file A has extends=B and file B has extends=A. Loading A records A, loads B,
        // records B, then finds A already in the set and logs it. B returns without A's values,
        // and A then merges B.
        String rootPath = result.getProperty("extends");
        if (rootPath != null) {
            if (baseThemes.contains(rootPath)) {
                logger.error("Cyclic dependency ignored: " + rootPath);
            }
            else {
                Properties baseValues = loadTheme(rootPath, logger, baseThemes);
                if (baseValues != null) {
                    for (Map.Entry<Object, Object> entry : baseValues.entrySet()) {
                        Object key = entry.getKey();
                        // Checks with get rather than getProperty, so a child key present with an
                        // empty value still blocks the base value.
                        if (result.get(key) == null) {
                            result.put(key, entry.getValue());
                        }
                    }
                }
            }
            // Dropping extends after merging keeps the chain key out of the resulting theme and
            // out of the exported template's key list.
            result.remove("extends");
        }

        return result;
    }

    /**
     * Writes the fully resolved theme as a template: an extends line pointing back at themePath, a
     * commented preferredEditorTheme line, then every merged key commented out with its value.
     * Load or write errors go to stderr and return without throwing.
     */
    protected static void exportThemeTemplate(String themePath, Path target) {
        JdkLogger logger = LoggerFactory.getLogger("theme");

        Properties themeValues = loadTheme(themePath, logger, new HashSet<String>());
        if (themeValues == null) {
            System.err.println("Failed to load " + themePath);
            return;
        }

        List<String> keys = new ArrayList<String>();
        Set<String> usedColors = new HashSet<String>();

        // Any value not starting with "#" is taken to reference another key by name. Collecting
        // these lets the sort put referenced keys (the base colors) before the others, e.g.
        // bg=#202020 and panel.bg=bg yield usedColors {bg}.
        for (Enumeration<?> enumeration = themeValues.propertyNames(); enumeration.hasMoreElements(); ) {
            String key = (String) enumeration.nextElement();
            keys.add(key);

            String value = themeValues.getProperty(key);
            if (value != null && !value.startsWith("#")) {
                usedColors.add(value);
            }
        }

        // all base colors should be first
        keys.sort(new KeyComparator(new SetMembership(usedColors), Comparators.NATURAL));

        // In the loop below, each group header is written once, at the first key of that group. In
        // the example above, "#bg=#202020" lands under the constants header and "#panel.bg=bg"
        // under the entries header.
        try (BufferedWriter out = new BufferedWriter(PathUtils.newOutputStream(target))) {
            out.write("# This file lists the color values of the default dark theme.");
            out.newLine();
            out.write("# Each line starting with a # is a comment.");
            out.newLine();
            out.write("# To overwrite certain colors remove the leading # and change the color values.");
            out.newLine();
            out.newLine();

            out.write("# The \"extends\" line defines which color definitions to use if none is found here.");
            out.newLine();
            out.write("extends=" + themePath);
            out.newLine();
            out.newLine();

            out.write(
                    "# The \"preferredEditorTheme\" line determines what editor theme should be used by default ('light' or 'dark')."
            );
            out.newLine();
            // Falls back to "dark" when the resolved theme has no preferredEditorTheme.
            out.write("#preferredEditorTheme=" + themeValues.getProperty("preferredEditorTheme", "dark"));
            out.newLine();
            out.newLine();

            // Already written above, so it is removed before the per-key loop.
            keys.remove("preferredEditorTheme");

            boolean isBaseColors = false, isActiveColors = false;

            for (String key : keys) {
                if (usedColors.contains(key)) {
                    if (!isBaseColors) {
                        out.write("# A few color constants that can be used below (#rrggbb):");
                        out.newLine();
                        isBaseColors = true;
                    }
                }
                else {
                    if (!isActiveColors) {
                        out.newLine();
                        out.write(
                                "# These entries define the actual colors, either by using an explicit color (#rrggbb) or a color name."
                        );
                        out.newLine();
                        out.write(
                                "# \"inherit\" means to use the parent control's color, \"default\" to use the component's default color."
                        );
                        out.newLine();
                        isActiveColors = true;
                    }
                }

                out.write("#" + key + "=" + themeValues.getProperty(key));
                out.newLine();
            }
        } catch (IOException e) {
            System.err.println("Error writing file " + target);
            e.printStackTrace(System.err);
            return;
        }

        System.out.println("Successfully written " + target);
    }

    public static JdkLogger getGcLogger() {
        return LoggerFactory.getLogger("sc.gc");
    }

    /**
     * Settings must be loaded before any instance method that reads Settings flags, so subclasses
     * get this done first by calling super.
     */
    protected ApplicationBase(@NotNull String settingsRelativePath) {
        Settings.load(settingsRelativePath);
    }

    protected final void logRootPaths(Application application, JdkLogger logger) {
        logger.info("application root: " + application.getApplicationRoot());
        logger.info("defaults root   : " + application.getDefaultsRoot());
        logger.info("settings root   : " + application.getSettingsRoot());
        logger.info(".app directory  : " + application.getAppDirectory());
    }

    /**
     * Registers one listener on every GarbageCollectorMXBean. Each notification's formatting and
     * logging are posted through ResourceManager.runAsync rather than done inline on the notifying
     * thread.
     */
    protected final void logGarbageCollections() {
        final JdkLogger logger = getGcLogger();
        if (!logger.isDebugEnabled()) { // trigger log event from java only if debug logging is enabled
            return;
        }

        NotificationListener listener = new NotificationListener() {
            @Override
            public void handleNotification(final Notification notification, final Object handback) {
                ResourceManager.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        Object userData = notification.getUserData();

                        String action = (String) getCompositeValue(userData, "gcAction", String.class);
                        String cause = (String) getCompositeValue(userData, "gcCause", String.class);
                        String name = (String) getCompositeValue(userData, "gcName", String.class);

                        Long duration = (Long) getCompositeValue(userData, "gcInfo/duration", Long.class);
                        // These paths name the G1 Old Gen pool, so with another collector both
                        // lookups return null and the memory part of the message is omitted.
                        Long usedBefore = (Long) getCompositeValue(userData, "gcInfo/memoryUsageBeforeGc/G1 Old Gen/used", Long.class);
                        Long usedAfter = (Long) getCompositeValue(userData, "gcInfo/memoryUsageAfterGc/G1 Old Gen/used", Long.class);

                        StringBuilder text = new StringBuilder();
                        text.append("Garbage collection took ").append(duration != null ? duration : "?").append("ms (");

                        text.append(name).append(", ").append(action).append(", ").append(cause).append(")");
                        // Bytes are converted to MiB by two integer divisions, e.g. 536870912
                        // becomes 512M. The segment is skipped when either value is missing or the
                        // two are equal.
                        if (usedBefore != null && usedAfter != null && usedBefore.longValue() != usedAfter.longValue()) {
                            text.append(": Old Generation ").append(usedBefore / 1024 / 1024).append("M --> ").append(usedAfter / 1024 / 1024).append("M");
                        }

                        logger.debug(text.toString());
                    }
                });
            }
        };

        for (GarbageCollectorMXBean gcBean : ManagementFactory.getGarbageCollectorMXBeans()) {
            // The cast relies on each platform GC bean implementing NotificationEmitter; a bean
            // that did not would throw ClassCastException here.
            NotificationEmitter emitter = (NotificationEmitter) gcBean;
            emitter.addNotificationListener(listener, null, null);
        }
    }

    /**
     * Walks a slash-separated path through JMX open data and returns the leaf only if it is an
     * instance of valueClass, otherwise null. Trace for "gcInfo/memoryUsageBeforeGc/G1 Old
     * Gen/used": "gcInfo" is a composite, so the method recurses. "memoryUsageBeforeGc" is
     * tabular, so the row whose "key" is "G1 Old Gen" is found and the method recurses into its
     * "value" with "used".
     */
    @Nullable
    private static Object getCompositeValue(
            @Nullable Object compositeData,
            String path,
            Class valueClass
    ) {
        if (!(compositeData instanceof CompositeDataSupport)) {
            return null;
        }

        CompositeDataSupport composite = (CompositeDataSupport) compositeData;

        int slashPos = path.indexOf('/');

        // A path with no slash, or one starting with a slash (slashPos 0), is used whole as the
        // key.
        String key = slashPos > 0 ? path.substring(0, slashPos) : path;
        if (!composite.containsKey(key)) {
            return null;
        }

        Object value = composite.get(key);
        if (value == null) {
            return null;
        }

        if (slashPos <= 0) {
            // At the leaf, a value of the wrong type is treated as absent rather than cast, so the
            // caller's cast to Long or String cannot fail.
            return valueClass.isInstance(value) ? value : null;
        }

        KeyFinder:
        {
            String sub = path.substring(slashPos + 1);
            if (value instanceof CompositeDataSupport) {
                return getCompositeValue(value, sub, valueClass);
            }
            else if (value instanceof TabularDataSupport) {
                slashPos = sub.indexOf('/');
                String searchedKey = slashPos > 0 ? sub.substring(0, slashPos) : sub;
                sub = sub.substring(slashPos + 1);

                // A table step needs both a row key and a further segment, so a path ending right
                // after the row name returns null.
                if (slashPos <= 0) {
                    break KeyFinder;
                }
                for (Object subValue : ((TabularDataSupport) value).values()) {
                    if (!(subValue instanceof CompositeDataSupport)) {
                        continue;
                    }

                    CompositeDataSupport entry = (CompositeDataSupport) subValue;
                    Object entryKey = entry.get("key");
                    if (searchedKey.equals(entryKey)) {
                        Object entryValue = entry.get("value");
                        Object result = getCompositeValue(entryValue, sub, valueClass);
                        // A matching row whose value is missing or of the wrong type does not end
                        // the search; later rows with the same key are still tried.
                        if (valueClass.isInstance(result)) {
                            return result;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Copies JNA's jnidispatch library for the current platform from the jar holding Callback into
     * targetDirectory/jna-tmp. It sets jna.nounpack and points jna.boot.library.path at the
     * folders it wrote. Both properties must be set before JNA loads its native code, which is why
     * Kernel32.INSTANCE is touched only at the end.
     */
    @SneakyThrows
    protected final void extractJnaNative(@NotNull Path targetDirectory, @NotNull JdkLogger logger) {
        System.setProperty("jna.nounpack", "true");

        Path tmp = targetDirectory.resolve("jna-tmp");

        IoUtils.prepareDirectory(tmp, false, new GlobFilter("*jnidispatch*"), ExtractionOptions.DEFAULT);
        Path lib = ClassLocations.getLocation(Callback.class);

        StringBuilder libraryPath = new StringBuilder();

        try (ZipFile zipFile = new ZipFile(lib.toFile())) {
            Iterator<ZipEntry> entries = new EnumerationIterator<ZipEntry>(zipFile.entries());
            while (entries.hasNext()) {
                ZipEntry entry = entries.next();

                String fullPath = entry.getName();
                if (!fullPath.contains("jnidispatch")) {
                    continue;
                }

                List<String> parts = StringHelpers.split(fullPath, "/", false);

                if (parts.size() < 2) {
                    continue;
                }

                // Keeps only entries whose parent folder equals Platform.RESOURCE_PREFIX, e.g.
                // "com/sun/jna/win32-x86-64/jnidispatch.dll" is kept only where that prefix is
                // "win32-x86-64".
                if (!parts.get(parts.size() - 2).equals(Platform.RESOURCE_PREFIX)) {
                    continue;
                }

                // The entry's full jar path is recreated below jna-tmp, so its folder mirrors the
                // jar layout.
                Path target = tmp.resolve(fullPath);

                Path parent = target.getParent();
                Files.createDirectories(parent);

                // Each matching entry appends its folder and a separator, so the property can
                // repeat a folder and always ends with a separator.
                libraryPath.append(PathUtils.getAbsolutePath(parent)).append(File.pathSeparator);

                try (OutputStream outputStream = Files.newOutputStream(target)) {
                    IoUtils.copy(zipFile.getInputStream(entry), outputStream);
                } catch (FileNotFoundException e) {
                    // The exception is rethrown only when no regular file exists at the target; if
                    // one is already there from a previous extraction, it is kept and the loop
                    // goes on.
                    if (!Files.isRegularFile(target)) {
                        throw e;
                    }
                }
            }
        }

        System.setProperty("jna.boot.library.path", libraryPath.toString());

        // On Windows, Kernel32.INSTANCE is the first JNA library load, so a bad extraction shows
        // up here as UnsatisfiedLinkError. That error is logged, printed and ends the process with
        // status -1. SetErrorMode(0) selects the system's default error mode.
        if (UiPlatform.isWindows()) {
            try {
                Kernel32 kernel32 = Kernel32.INSTANCE;
                if (kernel32 == null) {
                    throw new WrappedException();
                }

                kernel32.SetErrorMode(0);
            } catch (UnsatisfiedLinkError e) {
                logger.error(e.getMessage(), e);

                System.err.println("JNA could not be initializied.");
                System.exit(-1);
            }
        }
    }

    protected final void configureHttpAgent(@NotNull AppSession session) {
        if (Settings.getBoolean("http.ssl.noVerify", false)) {
            SslTrust.trustAll();
        }

        // Example: label "X" and session version "1.2" give the user agent "X/1.2".
        System.setProperty("http.agent", RepositoryLabels.getLabelA() + "/" + session.getVersion());
    }

    /**
     * Touching these MXBeans first means a runtime lacking com.sun.management classes fails with
     * NoClassDefFoundError before the version comparison. Both that failure and a too-old version
     * print a message and exit with status 0.
     */
    protected final void checkJavaVersion(String resultMessage) {
        try {
            ManagementFactory.getGarbageCollectorMXBeans();
            ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class);
            ManagementFactory.getRuntimeMXBean();
            ManagementFactory.getThreadMXBean();
        } catch (NoClassDefFoundError e) {
            System.err.println("Please use a Java Runtime Environment from Oracle, version " + resultMessage + " or newer.");
            System.exit(0);
        }

        boolean ok = JavaVersion.isAtLeast(resultMessage);

        if (!ok) {
            System.err.println("A Java version " + resultMessage + " or newer is required.");
            System.exit(0);
        }
    }

    /**
     * Sorts threads by name and skips those with empty stack traces. Each remaining thread is
     * written as its name line followed by tab-indented frames; 10000 is only the builder's
     * starting capacity.
     */
    static String threadDump() {
        StringBuilder result = new StringBuilder(10000);
        result.append("Thread-dump:\n");

        Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
        List<Thread> keys = CollectionUtils.sortedCopy(allStackTraces.keySet(), new Comparator<Thread>() {
            @Override
            public int compare(Thread t1, Thread t2) {
                return Comparators.compare(t1.getName(), t2.getName());
            }
        });
        for (Thread thread : keys) {
            StackTraceElement[] traceElements = allStackTraces.get(thread);
            if (traceElements.length == 0) {
                continue;
            }

            result.append(thread.getName()).append(":\n");
            appendStackTrace(traceElements, result);
        }

        return result.toString();
    }

    private static void appendStackTrace(StackTraceElement[] traceElements, StringBuilder stackTrace) {
        for (StackTraceElement traceElement : traceElements) {
            stackTrace.append("\t").append(traceElement.toString()).append("\n");
        }
    }

    /**
     * With no corrupt settings, this returns after optionally showing one sample notification of
     * each kind when debug.dummyNotifications is set. Otherwise it shows a single warning that
     * carries both the corrupt paths and their file names sorted alphabetically.
     */
    protected void showStartupNotifications(NotificationContext notificationContext, Set<Path> corruptSettings) {
        if (corruptSettings.isEmpty()) {
            if (Settings.getBoolean("debug.dummyNotifications", false)) {
                new ErrorNotification(
                        this,
                        "error",
                        null,
                        "An error occurred js dfjs df jsdfj sdfjs dfsj df sdfsj f sdf lsfj ksdfk",
                        Icon.ERROR,
                        null,
                        true,
                        notificationContext
                ).show();
                new WarningNotification(this, "warning", null, "Warning", Icon.WARNING, null, true, notificationContext)
                        .show();
                new InfoNotification(this, "info", null, "Information", Icon.INFO, null, true, notificationContext, notificationContext)
                        .show();
                AppNotification autoClosingNotification = new AutoClosingInfoNotification(
                        this,
                        "auto-closing-info",
                        null,
                        "Auto-closing Info",
                        Icon.INFO,
                        null,
                        true,
                        notificationContext
                );
                autoClosingNotification.setAutoCloseDelay(3);
                autoClosingNotification.show();
            }

            return;
        }

        List<String> settingNames = new ArrayList<String>(corruptSettings.size());
        for (Path corruptSetting : corruptSettings) {
            settingNames.add(PathUtils.getFileName(corruptSetting));
        }
        Collections.sort(settingNames);
        // The id ends with the current time in whole seconds, so each startup creates its own id.
        new SettingsCorruptNotification(
                this,
                "settings-corrupt-" + System.currentTimeMillis() / 1000,
                null,
                "Some settings could not be read.",
                Icon.WARNING,
                null,
                true,
                notificationContext,
                corruptSettings,
                settingNames
        ).show();
    }

    /**
     * Shows a notice only for non-trial professional licenses with a support end date, starting 28
     * days before that date and continuing after it. Example: an end 10 days ahead gives a diff of
     * -864,000,000 ms, which is greater than -2,419,200,000, so a will-expire notice appears. An
     * end 29 days ahead gives -2,505,600,000 and returns.
     */
    protected void showSupportNotice(LicenseDetails details, LicenseValidator licenseValidator, NotificationContext notificationContext) {
        if (!details.isProfessional()) {
            return;
        }

        if (details.isTrial()) {
            return;
        }

        Date supportEndDate = details.getSupportEndDate();
        if (supportEndDate == null) {
            return;
        }

        long diff = System.currentTimeMillis() - supportEndDate.getTime();

        if (diff <= -2419200000L) { // only show notice for about 4 weeks before end of support
            return;
        }

        boolean isExpired = diff > 0;

        // The id embeds the end date as yy-MM-dd, so each end date yields one will-expire id and
        // one expired id, whichever day the notice is shown.
        String dueKey = new SimpleDateFormat("yy-MM-dd").format(supportEndDate);

        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        // The year appears in the message only when the end date falls in a different calendar
        // year than today.
        String yearSuffix = Objects.equals(yearFormat.format(supportEndDate), yearFormat.format(new Date()))
                ? "MMMM d"
                : "MMMM d yyyy";

        // Locale.US keeps month names in English to match the English message text.
        String dateString = new SimpleDateFormat(yearSuffix, Locale.US).format(supportEndDate);

        new SupportExpiryNotification(
                this,
                isExpired ? "support-expired-" + dueKey : "support-will-expire-" + dueKey,
                null,
                isExpired ? "Your support period has expired on " + dateString + "." : "Your support period will expire on " + dateString + ".",
                Icon.INFO,
                null,
                true,
                notificationContext,
                isExpired,
                licenseValidator
        ).show();
    }

    protected void showFreeUpdatesNotice(@NotNull AppSession session, @NotNull LicenseCheckResult licenseState, @NotNull LicenseValidator licenseValidator, @NotNull NotificationContext notificationContext) {
        // Only the FREE_UPDATES_EXPIRED result produces a notice, and its id is tied to the
        // session id.
        if (licenseState != LicenseCheckResult.FREE_UPDATES_EXPIRED) {
            return;
        }

        new FreeUpdatesExpiredNotification(
                this,
                "free-updates-expired-" + session.getId(),
                null,
                "Free Updates Expired",
                Icon.INFO,
                null,
                true,
                notificationContext,
                licenseValidator
        ).show();
    }

    protected void startDeadlockDetector(Display display, JdkLogger logger) {
        // The log.deadLocks setting overrides the Environment default. The thread is a daemon, so
        // it never keeps the JVM running at exit.
        if (!Settings.getBoolean("log.deadLocks", Environment.isDeadlockLogging())) {
            return;
        }

        Thread deadlockDetectorThread = new DeadlockDetectorThread(this, "deadlock-detector", display, logger);
        deadlockDetectorThread.setDaemon(true);
        deadlockDetectorThread.start();
    }

    /**
     * Publishes license details as system properties under LicenseKeys.getPropertyPrefix(): the
     * uid; the license, which falls back to the default license only in demo state; an expiry
     * entry holding the customer name when present and the expiry value otherwise; and a shortened
     * id. nullToEmpty turns missing values into empty strings.
     */
    protected void configureSystemProperties(LicenseDetails details, @Nullable LicenseState licenseState) {
        final boolean demo = licenseState != null && LicenseState.isDemo(licenseState, details);

        final LicenseDetails.Properties preferences = details.getProperties();

        String uidKey = LicenseKeys.getUidKey();
        String uidPropertySuffix = preferences.get(uidKey);
        System.setProperty(LicenseKeys.getPropertyPrefix() + '.' + uidKey, StringHelpers.nullToEmpty(uidPropertySuffix));

        String licenseKey = LicenseKeys.getLicenseKey();
        String licensePropertySuffix = preferences.get(licenseKey);
        if (licensePropertySuffix == null && demo) {
            licensePropertySuffix = LicenseKeys.getDefaultLicense();
        }
        System.setProperty(LicenseKeys.getPropertyPrefix() + '.' + licenseKey, StringHelpers.nullToEmpty(licensePropertySuffix));

        String expiryKey = LicenseKeys.getExpiryKey();
        String expiryPropertySuffix = preferences.get(expiryKey);

        String customerName = preferences.get(LicenseKeys.getCustomerKey());

        System.setProperty(
                LicenseKeys.getPropertyPrefix() + '.' + expiryKey,
                customerName != null
                        ? customerName
                        : StringHelpers.nullToEmpty(expiryPropertySuffix)
        );

        String licenseId = details.getLicenseId();
        // The dash search starts at index 24, so earlier dashes are ignored. A dash at index 30
        // keeps the first 30 characters; with no dash at or after 24,
        // StringHelpers.substringPadded(licenseId, 0, 32) supplies the prefix. "..." is appended
        // either way.
        int dashPos = licenseId.indexOf('-', 24);
        String shortLicenseId = dashPos > 0 ? licenseId.substring(0, dashPos) : StringHelpers.substringPadded(licenseId, 0, 32);
        System.setProperty(LicenseKeys.getPropertyPrefix() + ".Id", shortLicenseId + "...");
    }

    /**
     * On macOS, an app directory under /private/var/folders/ that contains /AppTranslocation/
     * triggers an error dialog; resources are then disposed and the process exits with status 0. A
     * null app directory lets startup continue.
     */
    protected final void checkAppTranslocation(Application application) {
        if (!UiPlatform.isMacOs()) {
            return;
        }

        Path appDirectory = application.getAppDirectory();
        String appDirectoryString = appDirectory != null ? appDirectory.toString() : null;
        if (appDirectoryString == null
                || !appDirectoryString.startsWith("/private/var/folders/")
                || !appDirectoryString.contains("/AppTranslocation/")) {
            return;
        }

        Dialogs.showError(
                null,
                RepositoryLabels.getLabelB(),
                RepositoryLabels.getLabelB() + " should not be started from a .dmg file.",
                "Please move the application bundle to your normal file system (usually /Applications) and start from there.",
                true,
                ResourceManager.getInstance().getActiveWindow()
        );

        ResourceManager.dispose();
        System.exit(0);
    }
}
