/*
 * Collects the name, state and stack frames of every live thread under a line with the product
 * version, writes the text as UTF-8 to a new file in the temporary directory, and logs where it
 * went or why the write failed.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Debug: writes the stack traces of all threads to a file in the temporary directory.
 */
final class DebugThreadDumpAction extends ActionBase {

    private static final JdkLogger log = LoggerFactory.getLogger("norterex.debug");
    private final BetaInfo info;

    DebugThreadDumpAction(BetaInfo info) {
        super("Create Thread Dumps");
        this.info = info;
    }

    @Override
    protected void execute() {
        final StringBuilder dump = new StringBuilder();
        dump.append("Version ").append(info.getVersion()).append('\n');
        // Each thread becomes one block: a blank line, its quoted name followed by its state, then
        // one indented "at" line per stack frame.
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            final Thread thread = entry.getKey();
            dump.append('\n').append('"').append(thread.getName()).append("\" ").append(thread.getState()).append('\n');
            for (StackTraceElement element : entry.getValue()) {
                dump.append("    at ").append(element).append('\n');
            }
        }
        // The millisecond timestamp keeps dumps taken at different moments apart; a second dump in
        // the same millisecond would get the same name and replace the first, since Files.write
        // truncates an existing file.
        final Path file = Paths.get(System.getProperty("java.io.tmpdir"), "norterex-threads-" + System.currentTimeMillis() + ".txt");
        try {
            Files.write(file, dump.toString().getBytes(StandardCharsets.UTF_8));
            log.info("Thread dump written to " + file);
        } catch (IOException e) {
            log.error("Thread dump could not be written to " + file, e);
        }
    }
}
