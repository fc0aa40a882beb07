/*
 * Writes a heap dump through the HotSpot diagnostic bean of the running JVM and reports the
 * outcome in a dialog on the given parent. The file goes in the system temporary directory, and
 * its name holds the version and the current time in milliseconds.
 */
package norterex;

import com.miratra.sc.application.Application;
import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Debug: writes a heap dump of the live objects to the temporary directory and tells where.
 */
final class DebugHeapDumpAction extends ActionBase {

    private final Application application;
    private final BetaInfo info;
    private final DialogParent parent;

    DebugHeapDumpAction(Application application, BetaInfo info, DialogParent parent) {
        super("Create Heap Dump");
        this.application = application;
        this.info = info;
        this.parent = parent;
    }

    @Override
    protected void execute() {
        // The time in milliseconds keeps repeated dumps from reusing one name, since dumpHeap
        // fails if the file already exists.
        final Path file = Paths.get(System.getProperty("java.io.tmpdir"), "norterex-" + info.getVersion() + "-" + System.currentTimeMillis() + ".hprof");
        try {
            final HotSpotDiagnosticMXBean bean = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
            // Passing true dumps only objects still reachable.
            bean.dumpHeap(file.toString(), true);
            Dialogs.showMessage(null, "Heap Dump", "The heap dump was written to " + file + ".", String.valueOf(application), false, parent);
        } catch (IOException | RuntimeException e) {
            Dialogs.showError(null, "Heap Dump", "The heap dump could not be written.", e.getMessage(), false, parent);
        }
    }
}
