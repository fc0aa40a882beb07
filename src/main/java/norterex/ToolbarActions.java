/*
 * Registers three support commands with the given sink, each run through the channel. One logs
 * used memory before and after a garbage collection, one writes a dump of all threads as text to a
 * temporary file, and one writes a heap dump to a temporary .hprof path. Both dump commands show
 * the written path, or the failure message, in a dialog under the given parent.
 */
package norterex;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.management.HotSpotDiagnosticMXBean;
import org.jetbrains.annotations.NotNull;

/**
 * The diagnostics a log window offers for support: run the garbage collector, and write thread or
 * heap dumps to the temporary directory.
 */
public final class ToolbarActions {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.support");

    private ToolbarActions() {
    }

    public static void register(@NotNull ResultSink actions, @NotNull ExecutionContext channel, @NotNull UiSettings supportModule,
                                @NotNull DialogParent parent) {
        actions.register(CommandIds.debugRunGc, new ActionBase("Run GC") {
            protected void execute() {
                final Runtime runtime = Runtime.getRuntime();
                // Used memory is total heap minus free heap: 512 MB total with 200 MB free gives
                // 312 MB, logged as 319488 KB. System.gc is only a request, so the after value may
                // barely change.
                final long before = runtime.totalMemory() - runtime.freeMemory();
                System.gc();
                final long after = runtime.totalMemory() - runtime.freeMemory();
                LOG.info("GC: used memory " + before / 1024 + " KB -> " + after / 1024 + " KB");
            }
        }, channel);
        actions.register(CommandIds.debugCreateThreadDumps, new ActionBase("Create Thread Dump") {
            protected void execute() {
                final StringBuilder dump = new StringBuilder();
                for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
                    // the standard text's first line names the thread, its state and the lock's owner
                    final String text = info.toString();
                    // Only the header line of ThreadInfo.toString is kept, because its own frame
                    // listing is truncated. Adding one to indexOf keeps the newline, and text with
                    // no newline appends nothing.
                    dump.append(text, 0, text.indexOf('\n') + 1);
                    final StackTraceElement[] frames = info.getStackTrace();
                    for (int i = 0; i < frames.length; i++) {
                        dump.append("\tat ").append(frames[i]).append('\n');
                        for (MonitorInfo monitor : info.getLockedMonitors()) {
                            // A monitor's locked stack depth is the index of the frame that took
                            // the lock, so each lock line follows its frame.
                            if (monitor.getLockedStackDepth() == i) {
                                dump.append("\t-  locked ").append(monitor).append('\n');
                            }
                        }
                    }
                    dump.append('\n');
                }
                write("threads", ".txt", dump.toString(), parent);
            }
        }, channel);
        actions.register(CommandIds.debugCreateHeapDump, new ActionBase("Create Heap Dump") {
            protected void execute() {
                try {
                    final Path file = Files.createTempFile("norterex-heap-", ".hprof");
                    // The temp file is made only to get a unique name and is then deleted, because
                    // dumpHeap fails when the target file already exists. The true argument dumps
                    // only live objects.
                    Files.delete(file);
                    ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(file.toString(), true);
                    Dialogs.showInfo(null, "Create Heap Dump", "The heap dump was written.", file.toString(), false, parent);
                } catch (IOException e) {
                    Dialogs.showError(null, "Create Heap Dump", "The heap dump could not be written.", e.getMessage(), false, parent);
                }
            }
        }, channel);
    }

    private static void write(@NotNull String name, @NotNull String suffix, @NotNull String text, @NotNull DialogParent parent) {
        try {
            final Path file = Files.createTempFile("norterex-" + name + "-", suffix);
            // Writes the text as UTF-8 to a new temp file named from the given name and suffix.
            // The dialog titles name the thread dump, which is the only caller.
            Files.write(file, text.getBytes(StandardCharsets.UTF_8));
            Dialogs.showInfo(null, "Create Thread Dump", "The thread dump was written.", file.toString(), false, parent);
        } catch (IOException e) {
            Dialogs.showError(null, "Create Thread Dump", "The thread dump could not be written.", e.getMessage(), false, parent);
        }
    }
}
