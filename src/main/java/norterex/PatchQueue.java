/*
 * Snapshots the Mercurial patch-queue state by running four commands through one executor: the
 * series, the applied patches, the list of queues and the active queue. Each command's output is
 * read into a list of lines that stops at the first empty line. The active name is kept only when
 * exactly one line comes back.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PatchQueue {

    public static PatchQueue load(@NotNull CommandExecutor executor) {
        List<String> series = readLines(new HgCommand("qseries", executor));
        List<String> applied = readLines(new HgCommand("qapplied", executor));

        HgCommand cmd = new HgCommand("qqueue", executor);
        cmd.addArgument("--list");
        cmd.addArgument("--quiet");
        List<String> queue = readLines(cmd);

        HgCommand activeCmd = new HgCommand("qqueue", executor);
        activeCmd.addArgument("--active");
        activeCmd.addArgument("--quiet");
        List<String> active = readLines(activeCmd);
        // Zero lines, or more than one, leave the active name null.
        String activePatch = active.size() == 1 ? active.get(0) : null;
        return new PatchQueue(series, applied, queue, activePatch);
    }

    private final List series;
    private final List applied;
    private final List queue;
    private final String activePatch;

    private PatchQueue(List series, List applied, List queue, @Nullable String activePatch) {
        this.series = series;
        this.applied = applied;
        this.queue = queue;
        this.activePatch = activePatch;
    }

    @NotNull
    public List getApplied() {
        // Returns a read-only view, so callers cannot change the stored list through it.
        return Collections.unmodifiableList(this.applied);
    }

    @NotNull
    public List getQueue() {
        return this.queue;
    }

    @Nullable
    public String getActivePatch() {
        return this.activePatch;
    }

    @NotNull
    private static List readLines(HgCommand command) {
        List result = (List) command.executeWithResult(reader -> {
            List lines = new ArrayList();

            // The first line comes from readString and each later one from readLine.
            for(String line = reader.readString(); line != null; line = reader.readLine()) {
                // A line that emptyToNull maps to null ends the list, so anything after a blank
                // line is ignored.
                String line1 = StringHelpers.emptyToNull(line);
                if(line1 == null) {
                    break;
                }

                lines.add(line1);
            }

            return lines;
        });
        // A null result from the command becomes an IllegalStateException rather than reaching
        // callers that rely on @NotNull.
        if (result == null) throw new IllegalStateException("@NotNull method must not return null");
        return result;
    }
}
