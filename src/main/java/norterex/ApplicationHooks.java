/*
 * run creates the application directories, lets the subclass set up, opens updater-log.txt in the
 * data directory and picks the update address. runWithWindow then shows a status window and hands
 * the work to a thread named "updater" that waits, downloads and installs. That thread touches
 * widgets only through Display.asyncExec, while the UI thread dispatches events until the shared
 * done flag is set. The error reference carries a failure message back for the closing message
 * box, and onShutdown runs in run's finally on every path.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.AppDirectories;
import com.miratra.sc.application.Application;

/**
 * Runs the stand-alone updater. It is started by the application with the address of the
 * update to install (without an argument the "updater.url" setting gives it), waits until the
 * application has ended, downloads the update (a zip archive, over https only) into the data directory and
 * unpacks it over the installation, showing its progress in a small window and writing
 * updater-log.txt. Subclasses give the data directory, the setup, the shutdown and the icon.
 */
public abstract class ApplicationHooks {
    private static final String LOG_FILE = "updater-log.txt";
    private static final String DOWNLOAD_FILE = "update.zip";
    /**
     * Upper bound for waitForApplication; after it the update fails instead of overwriting files
     * of a running application.
     */
    private static final long PARENT_EXIT_TIMEOUT_SECONDS = 60;

    private final AppSession session;

    protected ApplicationHooks(@NotNull AppSession session) {
        this.session = session;
    }

    protected abstract Path resolveDataPath(Application application);

    protected abstract void initialize(Application application);

    protected abstract void onShutdown();

    @NotNull
    public abstract Image getIcon();

    public final void run(@NotNull String[] args) throws IOException {
        final Application application = AppDirectories.create(Environment.get().getAppName(), AppDirectories.getSettingsParentDir());
        final Path dataPath = resolveDataPath(application);
        initialize(application);
        // runWithWindow returns only after the worker sets done, which comes after its last log
        // line, so closing the writer here cannot cut off the worker's output.
        try (PrintWriter log = new PrintWriter(Files.newBufferedWriter(dataPath.resolve(LOG_FILE), StandardCharsets.UTF_8))) {
            log(log, RepositoryLabels.getLabelB() + " updater, installed version " + session.getVersion());
            // An argument overrides the setting; with neither, the updater logs this and ends
            // without opening a window.
            final String source = args.length > 0 ? args[0] : Settings.getString("updater.url");
            if (source == null) {
                log(log, "no update given");
                return;
            }
            runWithWindow(source, dataPath, application.getApplicationRoot(), log);
        } finally {
            onShutdown();
        }
    }

    private void runWithWindow(@NotNull String source, @NotNull Path dataPath, @NotNull Path installDir, @NotNull PrintWriter log) {
        final Display display = Display.getDefault();
        // The updater runs without the application's start, which sets the image provider.
        if (ImageCache.getProvider() == null) {
            ImageCache.setProvider(SwtImageProvider.create(display));
        }
        // Has no CLOSE style, so the window offers no close box while the update runs.
        final Shell shell = new Shell(display, SWT.TITLE | SWT.BORDER);
        shell.setText(RepositoryLabels.getLabelB() + " Update");
        shell.setImage(getIcon());
        shell.setLayout(new GridLayout(1, false));
        final Label status = new Label(shell, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        status.setText("Waiting for " + RepositoryLabels.getLabelB() + " to end...");
        final ProgressBar progress = new ProgressBar(shell, SWT.HORIZONTAL);
        progress.setLayoutData(new GridData(400, SWT.DEFAULT));
        shell.pack();
        shell.open();

        // Written by the worker and read on the UI thread after done is set; null means success.
        final AtomicReference<String> error = new AtomicReference<>();
        final AtomicBoolean done = new AtomicBoolean();
        final Thread worker = new Thread(() -> {
            try {
                waitForApplication(log);
                showStatus(display, status, "Downloading update...");
                final Path archive = download(source, dataPath.resolve(DOWNLOAD_FILE), display, progress, log);
                showStatus(display, status, "Installing update...");
                install(archive, installDir, log);
                Files.deleteIfExists(archive);
                log(log, "update installed");
            } catch (IOException | RuntimeException e) {
                error.set(e.getMessage() != null ? e.getMessage() : e.toString());
                log(log, "update failed: " + error.get());
            } finally {
                // Set in finally so the UI loop ends on both success and failure; wake ends a
                // display.sleep that no event would otherwise end.
                done.set(true);
                display.wake();
            }
        }, "updater");
        worker.start();
        // Processes pending events, or sleeps until one arrives or wake is called.
        while (!done.get()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // Needed because done can be set while runnables the worker queued with asyncExec are
        // still waiting.
        while (display.readAndDispatch()) {
            // applies the last status updates
        }

        // The message box blocks until it is dismissed, and the shell is disposed only afterwards,
        // so the box keeps its parent.
        final MessageBox message = new MessageBox(shell, error.get() == null ? SWT.ICON_INFORMATION | SWT.OK : SWT.ICON_ERROR | SWT.OK);
        message.setText(shell.getText());
        message.setMessage(error.get() == null
                           ? "The update has been installed. Please start " + RepositoryLabels.getLabelB() + " again."
                           : "The update could not be installed: " + error.get());
        message.open();
        shell.dispose();
    }

    /**
     * The application starts the updater and ends; its files can only be replaced after that. An
     * updater whose parent is no Java process (the application has ended already) goes on.
     */
    private static void waitForApplication(@NotNull PrintWriter log) throws IOException {
        final ProcessHandle parent = ProcessHandle.current().parent().orElse(null);
        // Skips the wait if there is no parent, the parent has already ended, or its command does
        // not contain "java"; a command that is not reported counts as not containing it.
        if (parent == null || !parent.isAlive() || !parent.info().command().map(command -> command.contains("java")).orElse(false)) {
            return;
        }
        log(log, "waiting for process " + parent.pid() + " to end");
        try {
            // Blocks the worker for up to 60 seconds. A timeout, an interruption or a failed
            // future all become an IOException, which the worker reports as the update failure.
            parent.onExit().get(PARENT_EXIT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IOException(RepositoryLabels.getLabelB() + " is still running.", e);
        }
    }

    @NotNull
    private static Path download(@NotNull String source, @NotNull Path target, @NotNull Display display, @NotNull ProgressBar progress,
                                 @NotNull PrintWriter log) throws IOException {
        log(log, "downloading " + source);
        final URL url = new URL(source);
        // Checked before connecting, so an http or file address fails here without downloading
        // anything.
        if (!"https".equals(url.getProtocol())) {
            throw new IOException("The update is downloaded only over https, not from " + source);
        }
        final URLConnection connection = url.openConnection();
        // This is -1 when the server sends no length; the bar then never moves, since a percentage
        // needs a positive length.
        final long length = connection.getContentLengthLong();
        // Writes to update.zip.part and renames it only after the stream ends, so a download that
        // fails midway never becomes update.zip.
        final Path part = target.resolveSibling(target.getFileName() + ".part");
        try (InputStream in = connection.getInputStream(); OutputStream out = Files.newOutputStream(part)) {
            final byte[] buffer = new byte[64 * 1024];
            long total = 0;
            for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                out.write(buffer, 0, read);
                total += read;
                if (length > 0) {
                    // total * 100 is computed as a long before dividing; 3,000,000 of 12,000,000
                    // bytes gives 25.
                    final int percent = (int) (total * 100 / length);
                    // Queues one UI-thread runnable per buffer read, and each one is skipped once
                    // the window is disposed.
                    display.asyncExec(() -> {
                        if (!progress.isDisposed()) {
                            progress.setSelection(percent);
                        }
                    });
                }
            }
        }
        Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
        return target;
    }

    /** Unpacks the archive over the installation; a top directory shared by all entries is left out. */
    private static void install(@NotNull Path archive, @NotNull Path installDir, @NotNull PrintWriter log) throws IOException {
        log(log, "installing into " + installDir);
        try (ZipFile zip = new ZipFile(archive.toFile())) {
            final List<ZipEntry> entries = new ArrayList<>();
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                entries.add(e.nextElement());
            }
            // Entries a/bin/x and a/lib/y give the prefix "a/", so they land in bin/x and lib/y of
            // the installation.
            final String prefix = commonTopDirectory(entries);
            final Path root = installDir.toAbsolutePath().normalize();
            for (ZipEntry entry : entries) {
                final String name = entry.getName().substring(prefix.length());
                // The top directory's own entry is empty after stripping and is skipped.
                if (name.isEmpty()) {
                    continue;
                }
                final Path target = root.resolve(name).normalize();
                // After normalizing, a name such as ../x that resolves outside the root is
                // refused. Installation stops with an IOException, and files already copied stay
                // in place.
                if (!target.startsWith(root)) {
                    throw new IOException("Invalid entry '" + entry.getName() + "' in the update.");
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                    continue;
                }
                // Parent directories are created here too, because an archive need not list
                // directory entries before their files.
                Files.createDirectories(target.getParent());
                try (InputStream in = zip.getInputStream(entry)) {
                    // Existing files are overwritten; files in the installation that the archive
                    // lacks are left alone.
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    @NotNull
    private static String commonTopDirectory(@NotNull List<ZipEntry> entries) {
        // Null until the first entry; it stays null only for an empty archive, which then gives
        // "".
        String prefix = null;
        for (ZipEntry entry : entries) {
            final int slash = entry.getName().indexOf('/');
            if (slash < 0) {
                // A file at the top level means there is no shared directory, so nothing is
                // stripped.
                return "";
            }
            final String top = entry.getName().substring(0, slash + 1);
            if (prefix == null) {
                prefix = top;
            } else if (!prefix.equals(top)) {
                return "";
            }
        }
        return prefix != null ? prefix : "";
    }

    private static void showStatus(@NotNull Display display, @NotNull Label status, @NotNull String text) {
        // Hands the label change to the UI thread, because the worker must not touch widgets
        // itself.
        display.asyncExec(() -> {
            if (!status.isDisposed()) {
                status.setText(text);
            }
        });
    }

    private static void log(@NotNull PrintWriter log, @NotNull String message) {
        // Locked on the writer so calls from different threads each write whole lines; the flush
        // pushes every line to the file at once.
        synchronized (log) {
            log.println(new Date() + " " + message);
            log.flush();
        }
    }
}
